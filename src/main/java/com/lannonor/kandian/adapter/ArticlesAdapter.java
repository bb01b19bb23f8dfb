/*
 * Feeds a RecyclerView of articles from two lists: a pinned top list, shown first only when the
 * adapter is in list mode, and a main list that callers append to, prepend to or trim. Each
 * entry's type field is used directly as its view type, so getItemViewType picks one of six row
 * layouts (refresh marker, single image, three images, big image, native ad container, video) or
 * an empty row, and onBindViewHolder fills that row and wires its click. Tapping an article marks
 * it read, records it on a background thread and opens a detail, web or browser screen. In list
 * mode, prepending a batch to a non-empty main list moves or creates a marker entry of type -1
 * just below the new items, stamped with the time of that refresh.
 */
package com.lannonor.kandian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.AdWebViewActivity;
import com.lannonor.kandian.activity.ArticleDetailActivity;
import com.lannonor.kandian.ads.BaoBeiAdUtils;
import com.lannonor.kandian.ads.NativeAdInfo;
import com.lannonor.kandian.dao.ReadDBUtils;
import com.lannonor.kandian.fragment.ReadFragment;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.BrowserUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the generic RecyclerView.ViewHolder as its holder type because rows come from several
 * unrelated holder classes, and each bind casts the holder according to the view type reported for
 * that position.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating, image loading and starting screens; for every adapter type except
     * type_recommend an article tap casts it to Activity to call startActivityForResult, so it
     * must then be an Activity or the tap throws ClassCastException.
     */
    private Context mContext;
    /**
     * Main list of entries, including any marker of type -1 and ad entries; in list mode its index
     * i is shown at adapter position i plus the size of topArticleInfos.
     */
    private List<ArticleInfo> articleInfoAll = new ArrayList<>();
    /**
     * Pinned entries shown before the main list; they are counted and bound only when adapterType
     * is type_list.
     */
    private List<ArticleInfo> topArticleInfos = new ArrayList<>();

    /**
     * Decides whether the top list is shown, whether a refresh marker is kept, and whether the
     * detail screen is started for a result.
     */
    private int adapterType;// 1列表，2推荐，3历史，4视频推荐
    /**
     * Passed to the detail screen as the channelName extra; stays null unless the String
     * constructor is used.
     */
    private String channelName;

    /**
     * Receives refreshData() when the marker row is tapped; stays null until setFragment is
     * called, and while null the tap does nothing.
     */
    private ReadFragment readFragment;

    /**
     * Values for adapterType; only type_list and type_recommend are ever tested, so any other
     * value behaves like type_history.
     */
    public static final int type_list = 1;
    public static final int type_recommend = 2;
    public static final int type_history = 3;
    public static final int type_video_recommend = 4;//视频页推荐类型

    /**
     * Defaults to list mode, with no channel name.
     */
    public ArticlesAdapter(Context context) {
        mContext = context;
        adapterType = type_list;
    }

    /**
     * Lets the caller pick the mode; channelName stays null.
     */
    public ArticlesAdapter(Context context, int adapterType) {
        mContext = context;
        this.adapterType = adapterType;
    }

    /**
     * List mode, with a channel name forwarded to the detail screen.
     */
    public ArticlesAdapter(Context context, String channelName) {
        mContext = context;
        adapterType = type_list;
        this.channelName = channelName;
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes the caller
     * makes reach the adapter directly, though the view only redraws on a notify call.
     */
    public void updateTopList(List<ArticleInfo> articleInfoList) {
        topArticleInfos = articleInfoList;
        notifyDataSetChanged();
    }

    /**
     * Prepends a freshly fetched batch. In list mode with a non-empty main list the marker is
     * first moved to index 0, so the batch lands above it: [A, marker, B, C] plus [D, E] becomes
     * [A, B, C], then [marker, A, B, C], then [D, E, marker, A, B, C]. With an empty main list the
     * batch simply becomes the list and no marker is made.
     */
    public void updateListNew(List<ArticleInfo> articleInfoList) {
        if (adapterType == type_list && articleInfoAll.size() > 0) {
            ArticleInfo info = getLastReadArticleInfo();
            // No marker in the list yet, so a blank ArticleInfo becomes one.
            if (info == null) {
                info = new ArticleInfo();
            } else {
                // Takes the marker out so that adding it again at index 0 moves it instead of
                // leaving a second copy.
                articleInfoAll.remove(info);
            }
            // The marker row later formats this time into its text, so each prepend restamps it.
            info.time = System.currentTimeMillis();
            // Type -1 selects the refresh-marker layout in onCreateViewHolder and is what
            // getLastReadArticleInfo searches for.
            info.type = -1;
            // 最后一次阅读位置移到最前面
            articleInfoAll.add(0, info);
        }

        // Inserted at index 0 after the marker was placed there, so the new batch sits above it
        // and the marker separates new items from those already shown.
        articleInfoAll.addAll(0, articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Appends a batch at the end, as when paging further down; the marker stays where it is.
     */
    public void addListNew(List<ArticleInfo> articleInfoList) {
        articleInfoAll.addAll(articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Same steps as updateListNew: the marker is moved or created under the new batch, then the
     * batch is prepended.
     */
    public void updateList(List<ArticleInfo> articleInfoList) {
        if (adapterType == type_list && articleInfoAll.size() > 0) {
            ArticleInfo info = getLastReadArticleInfo();
            if (info == null) {
                info = new ArticleInfo();
            } else {
                articleInfoAll.remove(info);
            }
            info.time = System.currentTimeMillis();
            info.type = -1;
            // 最后一次阅读位置移到最前面
            articleInfoAll.add(0, info);
        }

        articleInfoAll.addAll(0, articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();

        if (!Constants.isShowAd(mContext)) {
        }
    }

    // 获取最后一次阅读信息
    public ArticleInfo getLastReadArticleInfo() {
        // Linear scan that returns the first type -1 entry of the main list; the top list is not
        // searched, and null means there is no marker.
        for (int i = 0; i < articleInfoAll.size(); i++) {
            if (articleInfoAll.get(i).type == -1) {
                return articleInfoAll.get(i);
            }
        }
        return null;
    }

    /**
     * Same as addListNew: appends without touching the marker.
     */
    public void addList(List<ArticleInfo> articleInfoList) {
        articleInfoAll.addAll(articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Returns the live main list, not a copy; changes made through it reach the adapter, but the
     * view only redraws on a notify call.
     */
    public List<ArticleInfo> getList() {
        return articleInfoAll;
    }

    public List<ArticleInfo> getTopList() {
        return topArticleInfos;
    }

    /**
     * Builds a new list of top entries followed by main entries, so in list mode its indexes equal
     * adapter positions; either field being null just contributes nothing.
     */
    public List<ArticleInfo> getTotalList() {
        List<ArticleInfo> totalList = new ArrayList<>();
        if (topArticleInfos != null) {
            totalList.addAll(topArticleInfos);
        }
        if (articleInfoAll != null) {
            totalList.addAll(articleInfoAll);
        }
        return totalList;
    }

    /**
     * Removes from the main list only, via List.remove(Object); an entry held only in the top list
     * stays.
     */
    public void remove(ArticleInfo articleInfo) {
        articleInfoAll.remove(articleInfo);
        notifyDataSetChanged();
    }

    /**
     * position is an index into the main list, not an adapter position; in list mode subtract the
     * top list's size first, so adapter position 5 with two top entries is index 3.
     */
    public void remove(int position) {
        articleInfoAll.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Empties only the main list, marker included; the top list stays.
     */
    public void removeAll() {
        articleInfoAll.clear();
        notifyDataSetChanged();
    }

    /**
     * Needed for the marker row's tap to trigger a refresh.
     */
    public void setFragment(ReadFragment readFragment) {
        this.readFragment = readFragment;
    }

    /**
     * Maps each view type from getItemViewType to its layout and holder: -1 marker, 0 single
     * image, 1 three images, 2 big image, 3 native ad container, 4 video.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case -1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_refresh_view, parent, false);
                return new RefreshViewHolder(view);

            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_single_right_image, parent, false);
                return new SingleImageViewHolder(view);

            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_three_image, parent, false);
                return new ThreeImageViewHolder(view);

            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_big_image, parent, false);
                return new BigImageViewHolder(view);

            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_ad_container, parent, false);
                return new AdContainerViewHolder(view);

            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_video, parent, false);
                return new VideoViewHolder(view);

            default: // a type this version does not know: an empty row
                return new EmptyViewHolder(new View(mContext));
        }
    }

    /**
     * Resolves the entry for the position the same way getItemViewType does, then fills the holder
     * chosen by its type. Each branch sets the visibility of its optional views on every bind,
     * because a holder may come back recycled from a different entry.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        ArticleInfo articleInfo = null;
        if (adapterType == type_list) {
            // In list mode positions below the top list's size read from it and later ones are
            // offset, e.g. with two top entries position 5 reads articleInfoAll index 3.
            if (topArticleInfos.size() > 0 && topArticleInfos.size() > position) {
                articleInfo = topArticleInfos.get(position);
            } else {
                articleInfo = articleInfoAll.get(position - topArticleInfos.size());
            }
        } else {
            // The other modes ignore the top list entirely.
            articleInfo = articleInfoAll.get(position);
        }

        switch (viewType) {
            case -1:
                RefreshViewHolder refreshHolder = (RefreshViewHolder) viewHolder;
                // The marker's title is rebuilt from its stored time at each bind and written back
                // into the entry, followed by a fixed tap-to-refresh prompt.
                articleInfo.title = DateUtils.parseArticleTime(articleInfo.time) + " 看到这里，点击刷新";
                refreshHolder.tv_title.setText(articleInfo.title);
                refreshHolder.tv_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a fragment set the tap does nothing.
                        if (readFragment != null) {
                            readFragment.refreshData();
                        }
                    }
                });
                break;

            case 0:
                final SingleImageViewHolder singleImageHolder = (SingleImageViewHolder) viewHolder;
                // Copied into a final local so the click listener can capture it; position is
                // captured too, so the listener reports the position the row had when it was
                // bound.
                final ArticleInfo singleImageInfo = articleInfo;
                singleImageHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Top entries dispatch on topType: an article opens the detail screen, an
                        // H5 ad opens the in-app web view, an app ad opens the browser, and any
                        // other topType does nothing. Top entries are neither marked read nor
                        // recorded.
                        if (singleImageInfo.top) {
                            if (singleImageInfo.topType == ArticleInfo.TopType_article) {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", singleImageInfo);
                                detailIntent.putExtra("channelName", channelName);
                                // Except in recommend mode the detail screen is started for a
                                // result with request code 5001 and the position extra, which
                                // needs mContext to be an Activity; recommend mode starts it
                                // plainly.
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            } else if (singleImageInfo.topType == ArticleInfo.TopType_ad_h5) {
                                Intent bannerIntent = new Intent(mContext, AdWebViewActivity.class);
                                bannerIntent.putExtra("url", singleImageInfo.url);
                                mContext.startActivity(bannerIntent);
                            } else if (singleImageInfo.topType == ArticleInfo.TopType_ad_app) {
                                BrowserUtils.openBrowser(mContext, singleImageInfo.url);
                            }
                        } else {
                            // Marks the shared entry read and selects the title at once, so the
                            // read styling shows without a rebind; the rebind later restores it
                            // from the read flag.
                            singleImageInfo.read = true;
                            singleImageHolder.tv_title.setSelected(true);
                            // Recorded before the custom-ad check, so in this layout custom ads
                            // are written to the read store as well.
                            insertReadDB(singleImageInfo);
                            DLog.d("articleInfo", singleImageInfo.title + "_" + singleImageInfo.id);
                            // Custom ads open their url in the in-app web view instead of the
                            // detail screen.
                            if (singleImageInfo.isCustomAd) {
                                Intent intent = new Intent(mContext, AdWebViewActivity.class);
                                intent.putExtra("url", singleImageInfo.url);
                                mContext.startActivity(intent);
                            } else {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", singleImageInfo);
                                detailIntent.putExtra("channelName", channelName);
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            }
                        }
                    }
                });

                // With images only the first is loaded; an empty image list hides the picture
                // view.
                if (articleInfo.images.size() > 0) {
                    Glide.with(mContext).load(articleInfo.images.get(0)).into(singleImageHolder.iv_image);
                    singleImageHolder.iv_image.setVisibility(View.VISIBLE);
                } else {
                    singleImageHolder.iv_image.setVisibility(View.GONE);
                }

                singleImageHolder.tv_title.setText(articleInfo.title);
                singleImageHolder.tv_title.setSelected(articleInfo.read);
                singleImageHolder.tv_source.setText(articleInfo.source);
                // publish_time is parsed to a long and reformatted for display, and the result is
                // stored back in timeStr.
                articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                singleImageHolder.tv_time.setText(articleInfo.timeStr);
                singleImageHolder.tv_comment.setVisibility(View.GONE);
                singleImageHolder.tv_time.setVisibility(View.VISIBLE);

                // The ad mark appears only for top entries whose topType is one of the two ad
                // kinds; every other row hides it, since a recycled holder may still be showing
                // it.
                if (articleInfo.top) {
                    if (articleInfo.topType == ArticleInfo.TopType_ad_app || articleInfo.topType == ArticleInfo.TopType_ad_h5) {
                        singleImageHolder.iv_ad_flag.setVisibility(View.VISIBLE);
                        singleImageHolder.iv_ad_flag.setImageResource(R.drawable.ad_mark);
                    } else {
                        singleImageHolder.iv_ad_flag.setVisibility(View.GONE);
                    }
                } else {
                    singleImageHolder.iv_ad_flag.setVisibility(View.GONE);
                }

                singleImageHolder.tv_ad_flag.setVisibility(View.GONE);
                singleImageHolder.iv_close.setVisibility(View.GONE);

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    // getTotalList builds a fresh combined list on every such check; the bounds
                    // test before it keeps the last row from reading past the end.
                    singleImageHolder.divider.setVisibility(View.GONE);
                } else {
                    singleImageHolder.divider.setVisibility(View.VISIBLE);
                }
                // The pinned label follows the entry's top flag.
                singleImageHolder.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 1:
                final ThreeImageViewHolder threeImageHolder = (ThreeImageViewHolder) viewHolder;
                final ArticleInfo threeImageInfo = articleInfo;
                threeImageHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same top-entry dispatch as the single-image row.
                        if (threeImageInfo.top) {
                            if (threeImageInfo.topType == ArticleInfo.TopType_article) {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", threeImageInfo);
                                detailIntent.putExtra("channelName", channelName);
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            } else if (threeImageInfo.topType == ArticleInfo.TopType_ad_h5) {
                                Intent bannerIntent = new Intent(mContext, AdWebViewActivity.class);
                                bannerIntent.putExtra("url", threeImageInfo.url);
                                mContext.startActivity(bannerIntent);
                            } else if (threeImageInfo.topType == ArticleInfo.TopType_ad_app) {
                                BrowserUtils.openBrowser(mContext, threeImageInfo.url);
                            }
                        } else {
                            // Marked read before the custom-ad check, but unlike the single-image
                            // row only non-ad entries are written to the read store.
                            threeImageInfo.read = true;
                            threeImageHolder.tv_title.setSelected(true);
                            if (threeImageInfo.isCustomAd) {
                                Intent intent = new Intent(mContext, AdWebViewActivity.class);
                                intent.putExtra("url", threeImageInfo.url);
                                mContext.startActivity(intent);
                            } else {
                                insertReadDB(threeImageInfo);
                                DLog.d("articleInfo", threeImageInfo.title + "_" + threeImageInfo.id);
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", threeImageInfo);
                                detailIntent.putExtra("channelName", channelName);
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            }
                        }
                    }
                });

                // Up to three images are loaded in order. Extra images are ignored; the slots of
                // missing ones are cleared of a recycled row's pictures.
                if (articleInfo.images.size() > 0) {
                    threeImageHolder.ll_image_layout.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(articleInfo.images.get(0)).into(threeImageHolder.iv_image_1);
                    if (articleInfo.images.size() > 1) {
                        Glide.with(mContext).load(articleInfo.images.get(1)).into(threeImageHolder.iv_image_2);
                    } else {
                        Glide.clear(threeImageHolder.iv_image_2);
                    }
                    if (articleInfo.images.size() > 2) {
                        Glide.with(mContext).load(articleInfo.images.get(2)).into(threeImageHolder.iv_image_3);
                    } else {
                        Glide.clear(threeImageHolder.iv_image_3);
                    }
                } else {
                    threeImageHolder.ll_image_layout.setVisibility(View.GONE);
                }

                threeImageHolder.tv_title.setText(articleInfo.title);
                threeImageHolder.tv_title.setSelected(articleInfo.read);
                threeImageHolder.tv_source.setText(articleInfo.source);
                articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                threeImageHolder.tv_time.setText(articleInfo.timeStr);
                threeImageHolder.tv_comment.setVisibility(View.GONE);

                // The text ad flag is always hidden here; only the image mark can show, under the
                // same top-ad rule as the single-image row.
                threeImageHolder.tv_ad_flag.setVisibility(View.GONE);
                if (articleInfo.top) {
                    if (articleInfo.topType == ArticleInfo.TopType_ad_h5 || articleInfo.topType == ArticleInfo.TopType_ad_app) {
                        threeImageHolder.iv_ad_flag.setVisibility(View.VISIBLE);
                        threeImageHolder.iv_ad_flag.setImageResource(R.drawable.ad_mark);
                    } else {
                        threeImageHolder.iv_ad_flag.setVisibility(View.GONE);
                    }
                } else {
                    threeImageHolder.iv_ad_flag.setVisibility(View.GONE);
                }
                threeImageHolder.tv_time.setVisibility(View.VISIBLE);
                threeImageHolder.iv_close.setVisibility(View.GONE);
                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    threeImageHolder.divider.setVisibility(View.GONE);
                } else {
                    threeImageHolder.divider.setVisibility(View.VISIBLE);
                }
                threeImageHolder.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 2:
                final BigImageViewHolder bigImageHolder = (BigImageViewHolder) viewHolder;
                final ArticleInfo bigImageInfo = articleInfo;
                bigImageHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Entries carrying baoBeiAdInfo hand the tap to BaoBeiAdUtils and are
                        // neither marked read nor recorded.
                        if (bigImageInfo.baoBeiAdInfo != null) {
                            BaoBeiAdUtils.click(mContext, bigImageInfo.baoBeiAdInfo);
                        } else {
                            if (bigImageInfo.isCustomAd) {
                                Intent intent = new Intent(mContext, AdWebViewActivity.class);
                                intent.putExtra("url", bigImageInfo.url);
                                mContext.startActivity(intent);
                            } else {
                                bigImageInfo.read = true;
                                bigImageHolder.tv_title.setSelected(true);
                                insertReadDB(bigImageInfo);
                                DLog.d("articleInfo", bigImageInfo.title + "_" + bigImageInfo.id);
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", bigImageInfo);
                                detailIntent.putExtra("channelName", channelName);
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            }
                        }
                    }
                });

                // A BaoBei ad fills the row from its own fields: a remote image when its image
                // string is non-empty, otherwise a bundled drawable; its desc becomes the title,
                // its title the source line, and the time is blanked.
                if (articleInfo.baoBeiAdInfo != null) {
                    if (!TextUtils.isEmpty(articleInfo.baoBeiAdInfo.image)) {
                        Glide.with(mContext).load(articleInfo.baoBeiAdInfo.image).into(bigImageHolder.iv_image);
                    } else {
                        bigImageHolder.iv_image.setImageResource(articleInfo.baoBeiAdInfo.imageRes);
                    }
                    bigImageHolder.tv_time.setText("");
                    bigImageHolder.tv_title.setText(articleInfo.baoBeiAdInfo.desc);
                    bigImageHolder.tv_title.setSelected(articleInfo.read);
                    bigImageHolder.tv_source.setText(articleInfo.baoBeiAdInfo.title);
                } else {
                    if (articleInfo.images.size() > 0) {
                        Glide.with(mContext).load(articleInfo.images.get(0)).into(bigImageHolder.iv_image);
                    } else {
                        // Clears the recycled holder's picture when this article has none, so an
                        // earlier image does not linger.
                        Glide.clear(bigImageHolder.iv_image);
                    }
                    articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                    bigImageHolder.tv_time.setText(articleInfo.timeStr);
                    bigImageHolder.tv_title.setText(articleInfo.title);
                    bigImageHolder.tv_title.setSelected(articleInfo.read);
                    bigImageHolder.tv_source.setText(articleInfo.source);
                }
                // The close button is hidden in every image layout this adapter binds.
                bigImageHolder.iv_close.setVisibility(View.GONE);

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    bigImageHolder.divider.setVisibility(View.GONE);
                } else {
                    bigImageHolder.divider.setVisibility(View.VISIBLE);
                }
                bigImageHolder.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 3:
                AdContainerViewHolder adHolder = (AdContainerViewHolder) viewHolder;
                // If the container already holds this entry's ad view, binding stops here,
                // skipping reattachment, the show callback, the listener and the divider update.
                // Entries of type 3 must carry a nativeAdInfo with its view group.
                if (adHolder.ad_container.getChildCount() > 0 && adHolder.ad_container.getChildAt(0) == articleInfo.nativeAdInfo.adViewGroup) {
                    return;
                }

                // Drops any other ad view left behind by a recycled holder.
                if (adHolder.ad_container.getChildCount() > 0) {
                    adHolder.ad_container.removeAllViews();
                }

                // A View can have only one parent and addView throws if it already has one, so the
                // ad view is detached from any previous container first.
                if (articleInfo.nativeAdInfo.adViewGroup.getParent() != null) {
                    ((ViewGroup) articleInfo.nativeAdInfo.adViewGroup.getParent()).removeView(articleInfo.nativeAdInfo.adViewGroup);
                }
                adHolder.ad_container.addView(articleInfo.nativeAdInfo.adViewGroup);
                // Reported each time the ad view is newly attached to a container.
                articleInfo.nativeAdInfo.viewShow(articleInfo, null);
                articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                    @Override
                    public void onClick(ArticleInfo articleInfo) {

                    }

                    @Override
                    public void removeItem(View container, ArticleInfo articleInfo) {
                        // When NativeAdInfo calls removeItem, the ad's entry leaves the main list
                        // and the whole list redraws.
                        articleInfoAll.remove(articleInfo);
                        notifyDataSetChanged();
                    }
                });

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    adHolder.divider.setVisibility(View.GONE);
                } else {
                    adHolder.divider.setVisibility(View.VISIBLE);
                }

                break;

            case 4:
                final VideoViewHolder videoHolder = (VideoViewHolder) viewHolder;
                if (articleInfo.images.size() > 0) {
                    // The first image URL is parsed into a Uri before loading; with no images the
                    // view is hidden.
                    Glide.with(mContext).load(Uri.parse(articleInfo.images.get(0))).into(videoHolder.iv_image);
                    videoHolder.iv_image.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.iv_image.setVisibility(View.GONE);
                }

                videoHolder.tv_title.setText(articleInfo.title);
                // Video rows show read state through the enabled state rather than selection, so a
                // read title is drawn disabled.
                videoHolder.tv_title.setEnabled(!articleInfo.read);
                videoHolder.tv_source.setText(articleInfo.source);
                videoHolder.tv_play_count.setVisibility(View.GONE);
                videoHolder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                break;

            default:
                break;
        }
    }

    private void addBaoBeiAd() {
    }

    /**
     * Starts a new thread per call so the database write stays off the UI thread; separate calls
     * run in no set order and report no result.
     */
    private void insertReadDB(final ArticleInfo articleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadDBUtils.add(mContext, articleInfo);
            }
        }).start();
    }

    /**
     * Must agree with the position mapping in getItemViewType and onBindViewHolder: top plus main
     * entries in list mode, main entries only otherwise.
     */
    @Override
    public int getItemCount() {
        if (adapterType == type_list) {
            return topArticleInfos.size() + articleInfoAll.size();
        } else {
            return articleInfoAll.size();
        }

    }

    /**
     * The id is just the position, so it shifts whenever entries are inserted or removed above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the entry's own type field, so a change to an entry's type or to list order needs a
     * notify call before the next bind; values without a layout fall to the empty row in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        if (adapterType == type_list) {
            if (topArticleInfos.size() > 0 && topArticleInfos.size() > position) {
                itemType = topArticleInfos.get(position).type;
            } else {
                itemType = articleInfoAll.get(position - topArticleInfos.size()).type;
            }
        } else {
            itemType = articleInfoAll.get(position).type;
        }
        return itemType;
    }

    /**
     * Caches the single-image layout's views for view type 0 so binding does not repeat
     * findViewById.
     */
    private class SingleImageViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup contentView;
        private TextView tv_title;
        private ImageView iv_image;
        private TextView tv_source;
        private TextView tv_time;
        private TextView tv_comment;
        private ImageView iv_close;
        private ImageView iv_ad_flag;
        private TextView tv_ad_flag;
        private TextView tv_top_flag;
        private View divider;

        private SingleImageViewHolder(View rootView) {
            super(rootView);
            contentView = (ViewGroup) rootView.findViewById(R.id.content_view);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
            tv_source = (TextView) rootView.findViewById(R.id.tv_source);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
            iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            iv_ad_flag = (ImageView) rootView.findViewById(R.id.iv_ad_flag);
            tv_ad_flag = (TextView) rootView.findViewById(R.id.tv_ad_flag);
            tv_top_flag = (TextView) rootView.findViewById(R.id.tv_top_flag);
            divider = rootView.findViewById(R.id.divider);
        }

    }

    /**
     * Caches the three-image layout's views for view type 1, including the strip that is hidden
     * when an entry has no images.
     */
    private class ThreeImageViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup contentView;
        private TextView tv_title;
        private View ll_image_layout;
        private ImageView iv_image_1;
        private ImageView iv_image_2;
        private ImageView iv_image_3;
        private TextView tv_source;
        private TextView tv_time;
        private TextView tv_comment;
        private ImageView iv_close;
        private TextView tv_ad_flag;
        private ImageView iv_ad_flag;
        private TextView tv_top_flag;
        private View divider;

        private ThreeImageViewHolder(View rootView) {
            super(rootView);
            contentView = (ViewGroup) rootView.findViewById(R.id.content_view);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            ll_image_layout = rootView.findViewById(R.id.ll_image_layout);
            iv_image_1 = (ImageView) rootView.findViewById(R.id.iv_image_1);
            iv_image_2 = (ImageView) rootView.findViewById(R.id.iv_image_2);
            iv_image_3 = (ImageView) rootView.findViewById(R.id.iv_image_3);
            tv_source = (TextView) rootView.findViewById(R.id.tv_source);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            tv_comment = (TextView) rootView.findViewById(R.id.tv_comment);
            iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            tv_ad_flag = (TextView) rootView.findViewById(R.id.tv_ad_flag);
            iv_ad_flag = (ImageView) rootView.findViewById(R.id.iv_ad_flag);
            tv_top_flag = (TextView) rootView.findViewById(R.id.tv_top_flag);
            divider = rootView.findViewById(R.id.divider);
        }

    }

    /**
     * Caches the big-image layout's views for view type 2, used both for articles and for BaoBei
     * ads.
     */
    private class BigImageViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup contentView;
        private TextView tv_title;
        private ImageView iv_image;
        private TextView tv_source;
        private TextView tv_time;
        private ImageView iv_close;
        private TextView tv_ad_flag;
        private ImageView iv_ad_flag;
        private TextView tv_top_flag;
        private View divider;

        private BigImageViewHolder(View rootView) {
            super(rootView);
            contentView = (ViewGroup) rootView.findViewById(R.id.content_view);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
            tv_source = (TextView) rootView.findViewById(R.id.tv_source);
            tv_time = (TextView) rootView.findViewById(R.id.tv_time);
            iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
            tv_ad_flag = (TextView) rootView.findViewById(R.id.tv_ad_flag);
            iv_ad_flag = (ImageView) rootView.findViewById(R.id.iv_ad_flag);
            tv_top_flag = (TextView) rootView.findViewById(R.id.tv_top_flag);
            divider = rootView.findViewById(R.id.divider);
        }

    }

    /**
     * Holds the container that a native ad's own view group is moved into when bound, for view
     * type 3.
     */
    private class AdContainerViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup ad_container;
        private View divider;

        private AdContainerViewHolder(View rootView) {
            super(rootView);
            ad_container = (ViewGroup) rootView.findViewById(R.id.ad_container);
            divider = rootView.findViewById(R.id.divider);
        }
    }

    /**
     * Caches the video layout's views for view type 4.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private TextView tv_title;
        private ImageView iv_image;
        private TextView tv_source;
        private TextView tv_play_count;

        private VideoViewHolder(View rootView) {
            super(rootView);
            contentView = rootView.findViewById(R.id.content_view);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
            tv_source = (TextView) rootView.findViewById(R.id.tv_source);
            tv_play_count = (TextView) rootView.findViewById(R.id.tv_play_count);
        }

    }

    /**
     * Wraps a bare View for view types with no layout, so such entries take a row that shows
     * nothing and that onBindViewHolder leaves alone.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyViewHolder(View rootView) {
            super(rootView);
        }
    }

    /**
     * Holder for the marker row, view type -1; its title shows the text and also takes the refresh
     * tap.
     */
    private class RefreshViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        private RefreshViewHolder(View rootView) {
            super(rootView);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

}
