/*
 * Turns ad identifiers into request objects for the native ad list. A static table maps each
 * position type (1–9) to a default list of format-type codes. buildRequests prefers the AdID's own
 * styleArray and falls back to that table, and buildRequestList repeats this for several AdIDs.
 * createRequest is the single place where request fields are filled in.
 */
package braneNex;

import android.util.SparseArray;

import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.qqpim.discovery.AdRequestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdRequestBuilder {
    public static final int POSITION_TYPE_1 = 1;
    public static final int POSITION_TYPE_2 = 2;
    public static final int POSITION_TYPE_3 = 3;
    public static final int POSITION_TYPE_4 = 4;
    public static final int POSITION_TYPE_5 = 5;
    public static final int POSITION_TYPE_6 = 6;
    public static final int POSITION_TYPE_7 = 7;
    public static final int POSITION_TYPE_8 = 8;
    public static final int POSITION_TYPE_9 = 9;

    // default format types for each position type
    private static SparseArray<ArrayList<Integer>> formatTypesByPosition = new SparseArray<>();

    static {
        formatTypesByPosition.append(POSITION_TYPE_1, new ArrayList<Integer>(Arrays.asList(294, 308)));
        formatTypesByPosition.append(POSITION_TYPE_2, new ArrayList<Integer>(Arrays.asList(309)));
        formatTypesByPosition.append(POSITION_TYPE_3, new ArrayList<Integer>(Arrays.asList(295, 300, 301, 302, 303, 305)));
        formatTypesByPosition.append(POSITION_TYPE_4, new ArrayList<Integer>(Arrays.asList(296)));
        formatTypesByPosition.append(POSITION_TYPE_5, new ArrayList<Integer>(Arrays.asList(297, 298, 299, 312)));
        formatTypesByPosition.append(POSITION_TYPE_6, new ArrayList<Integer>(Arrays.asList(306, 307)));
        formatTypesByPosition.append(POSITION_TYPE_7, new ArrayList<Integer>(Arrays.asList(310, 311)));
        // Position type 8 has an empty default list, so its requests carry no format types unless
        // the AdID supplies styleArray.
        formatTypesByPosition.append(POSITION_TYPE_8, new ArrayList<Integer>());
        formatTypesByPosition.append(POSITION_TYPE_9, new ArrayList<Integer>(Arrays.asList(258)));
    }

    public static ArrayList<AdRequestData> buildRequests(AdID adID,int position){
        // SparseArray.get returns null for a position outside 1–9, so such a request gets null
        // format types when styleArray is also null.
        ArrayList<Integer> defaultStyle = formatTypesByPosition.get(position);

        ArrayList<Integer> styles = adID.styleArray != null ? new ArrayList<Integer>(Arrays.asList(adID.styleArray)) : defaultStyle;

        ArrayList<AdRequestData> requests = new ArrayList<>();
        // Each AdID yields exactly one request asking for one ad (advNum 1), sized by the AdID's
        // width and height.
        requests.add(createRequest(adID.posID,1,styles,adID.width,adID.height));
        return requests;
    }

    public static ArrayList<AdRequestData> buildRequestList(List<AdID> adIDList,int position){
        ArrayList<AdRequestData> requests = new ArrayList<>();
        // Requests are appended in the order of adIDList; an empty list gives an empty result.
        for (AdID adID: adIDList){
            requests.addAll(buildRequests(adID,position));
        }
        return requests;
    }

    private static AdRequestData createRequest(int positionId, int advNum, ArrayList<Integer> formatTypes, int pos_width, int pos_height) {
        AdRequestData adRequestData = new AdRequestData();
        adRequestData.positionId = positionId;
        adRequestData.advNum = advNum;
        adRequestData.positionFormatTypes = formatTypes;
        adRequestData.pos_width = pos_width;
        adRequestData.pos_height = pos_height;
        return adRequestData;
    }
}
