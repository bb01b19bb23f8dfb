/*
 * Checks that AdRequestBuilder.buildRequestList turns each AdID into one AdRequestData, in input
 * order, that carries its posID and asks for one ad. An AdID without styles gets a fixed format
 * list for POSITION_TYPE_5, while one with styles keeps its styles as its format types.
 */
package braneNex;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.qqpim.discovery.AdRequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

// SparseArray needs the Android runtime; braneNex is a library: a plain Application, not the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestBuilderTest {

    /**
     * Builds a 640×360 AdID. With no styles passed, the empty varargs array becomes a null
     * styleArray, and that is what makes adID(101) take the default formats.
     */
    static AdID adID(int posID, Integer... styles) {
        AdID adID = new AdID();
        adID.posID = posID;
        adID.width = 640;
        adID.height = 360;
        adID.styleArray = styles.length > 0 ? styles : null;
        return adID;
    }

    @Test
    public void positionGivesDefaultFormatsUnlessTheIdHasStyles() {
        List<AdRequestData> requests = AdRequestBuilder.buildRequestList(
                Arrays.asList(adID(101), adID(102, 7, 8)), AdRequestBuilder.POSITION_TYPE_5);
        assertEquals(2, requests.size());
        assertEquals(101, requests.get(0).positionId);
        assertEquals(1, requests.get(0).advNum);
        assertEquals(Arrays.asList(297, 298, 299, 312), requests.get(0).positionFormatTypes);
        assertEquals(Arrays.asList(7, 8), requests.get(1).positionFormatTypes);
    }
}
