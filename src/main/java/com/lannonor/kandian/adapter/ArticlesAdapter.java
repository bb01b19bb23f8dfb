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
 * Feed adapter. With type_list, the top items come first and articleInfoAll follows. Each item's
 * type field is also its view type, and -1 marks the "last read here" refresh row.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ArticleInfo> articleInfoAll = new ArrayList<>();
    private List<ArticleInfo> topArticleInfos = new ArrayList<>();

    /**
     * Compared against the type_* constants. The no-arg and channel constructors default it to
     * type_list.
     */
    private int adapterType;// 1列表，2推荐，3历史，4视频推荐
    private String channelName;

    private ReadFragment readFragment;

    public static final int type_list = 1;
    public static final int type_recommend = 2;
    public static final int type_history = 3;
    public static final int type_video_recommend = 4;//视频页推荐类型

    public ArticlesAdapter(Context context) {
        mContext = context;
        adapterType = 1;
    }

    public ArticlesAdapter(Context context, int adapterType) {
        mContext = context;
        this.adapterType = adapterType;
    }

    public ArticlesAdapter(Context context, String channelName) {
        mContext = context;
        adapterType = 1;
        this.channelName = channelName;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * show up here. Top items are only shown when adapterType is type_list.
     */
    public void updateTopList(List<ArticleInfo> articleInfoList) {
        topArticleInfos = articleInfoList;
        notifyDataSetChanged();
    }

    /**
     * Prepends a new batch. If the feed already has items, the single -1 marker is moved (or
     * created) so it sits between the new batch and the older items. Example: old [a, b] and new
     * [x, y] give [x, y, marker, a, b]. On the first load the list is empty, so no marker is
     * added.
     */
    public void updateListNew(List<ArticleInfo> articleInfoList) {
        // The marker is only built for type_list, and only when older items exist for it to
        // separate.
        if (adapterType == 1 && articleInfoAll.size() > 0) {
            ArticleInfo info = getLastReadArticleInfo();
            if (info == null) {
                info = new ArticleInfo();
            } else {
                // Removing and re-adding the same object keeps exactly one marker in the list.
                articleInfoAll.remove(info);
            }
            // The refresh row shows this time as "看到这里", so it is reset to the moment of this
            // refresh.
            info.time = System.currentTimeMillis();
            info.type = -1;
            // 最后一次阅读位置移到最前面
            articleInfoAll.add(0, info);
        }

        // Inserting at 0 puts the new batch ahead of the marker that was just placed at index 0.
        articleInfoAll.addAll(0, articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Appends a page at the end. The marker is not touched.
     */
    public void addListNew(List<ArticleInfo> articleInfoList) {
        articleInfoAll.addAll(articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Same ordering rules as updateListNew: [new batch, marker, older items].
     */
    public void updateList(List<ArticleInfo> articleInfoList) {
        if (adapterType == 1 && articleInfoAll.size() > 0) {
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
        for (int i = 0; i < articleInfoAll.size(); i++) {
            if (articleInfoAll.get(i).type == -1) {
                return articleInfoAll.get(i);
            }
        }
        return null;
    }

    public void addList(List<ArticleInfo> articleInfoList) {
        articleInfoAll.addAll(articleInfoList);
        addBaoBeiAd();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter data without a
     * notify.
     */
    public List<ArticleInfo> getList() {
        return articleInfoAll;
    }

    public List<ArticleInfo> getTopList() {
        return topArticleInfos;
    }

    /**
     * Builds a new list on every call: top items first, then the feed. This matches adapter
     * positions for type_list. It is used to look at the item after a position.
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

    public void remove(ArticleInfo articleInfo) {
        articleInfoAll.remove(articleInfo);
        notifyDataSetChanged();
    }

    /**
     * The position indexes articleInfoAll only, not the adapter position, which also counts the
     * top items.
     */
    public void remove(int position) {
        articleInfoAll.remove(position);
        notifyDataSetChanged();
    }

    public void removeAll() {
        articleInfoAll.clear();
        notifyDataSetChanged();
    }

    public void setFragment(ReadFragment readFragment) {
        this.readFragment = readFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case -1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_refresh_view, parent, false);
                return new RefreshViewHolder(view);

            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_single_right_image, parent, false);
                return new ViewHolder0(view);

            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_three_image, parent, false);
                return new ViewHolder1(view);

            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_big_image, parent, false);
                return new ViewHolder2(view);

            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_ad_container, parent, false);
                return new ViewHolder3(view);

            case 4:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_article_video, parent, false);
                return new ViewHolder4(view);

            default: // a type this version does not know: an empty row
                return new ViewHolder(new View(mContext));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        ArticleInfo articleInfo = null;
        if (adapterType == 1) {
            if (topArticleInfos.size() > 0 && topArticleInfos.size() > position) {
                articleInfo = topArticleInfos.get(position);
            } else {
                articleInfo = articleInfoAll.get(position - topArticleInfos.size());
            }
        } else {
            articleInfo = articleInfoAll.get(position);
        }

        switch (viewType) {
            case -1:
                RefreshViewHolder refreshHolder = (RefreshViewHolder) viewHolder;
                // The generated text is stored into the marker's title as well as shown.
                articleInfo.title = DateUtils.parseArticleTime(articleInfo.time) + " 看到这里，点击刷新";
                refreshHolder.tv_title.setText(articleInfo.title);
                refreshHolder.tv_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // readFragment is only set through setFragment. Without it, tapping the
                        // refresh row does nothing.
                        if (readFragment != null) {
                            readFragment.refreshData();
                        }
                    }
                });
                break;

            case 0:
                final ViewHolder0 ViewHolder0 = (ViewHolder0) viewHolder;
                final ArticleInfo finalArticleInfo = articleInfo;
                ViewHolder0.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Top items follow topType: 1 opens the article detail, 2 opens the in-app
                        // web view, 3 opens the external browser. Other values do nothing on
                        // click.
                        if (finalArticleInfo.top) {
                            if (finalArticleInfo.topType == 1) {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", finalArticleInfo);
                                detailIntent.putExtra("channelName", channelName);
                                // Except for recommend lists, mContext must be an Activity,
                                // because the cast is needed for startActivityForResult. The
                                // position sent is the one captured at bind time and is returned
                                // with request code 5001.
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            } else if (finalArticleInfo.topType == 2) {
                                Intent bannerIntent = new Intent(mContext, AdWebViewActivity.class);
                                bannerIntent.putExtra("url", finalArticleInfo.url);
                                mContext.startActivity(bannerIntent);
                            } else if (finalArticleInfo.topType == 3) {
                                BrowserUtils.openBrowser(mContext, finalArticleInfo.url);
                            }
                        } else {
                            // Marks the item as read in memory and in the title's selected state.
                            // The database write happens off the UI thread.
                            finalArticleInfo.read = true;
                            ViewHolder0.tv_title.setSelected(true);
                            // In this layout the read record is written before the custom-ad
                            // check, so custom ads are recorded too.
                            insertReadDB(finalArticleInfo);
                            DLog.d("articleInfo", finalArticleInfo.title + "_" + finalArticleInfo.id);
                            if (finalArticleInfo.isCustomAd) {
                                Intent intent = new Intent(mContext, AdWebViewActivity.class);
                                intent.putExtra("url", finalArticleInfo.url);
                                mContext.startActivity(intent);
                            } else {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", finalArticleInfo);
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

                if (articleInfo.images.size() > 0) {
                    // Only the first image is used. With no images the image view is hidden, so
                    // the title takes the width.
                    Glide.with(mContext).load(articleInfo.images.get(0)).into(ViewHolder0.iv_image);
                    ViewHolder0.iv_image.setVisibility(View.VISIBLE);
                } else {
                    ViewHolder0.iv_image.setVisibility(View.GONE);
                }

                ViewHolder0.tv_title.setText(articleInfo.title);
                ViewHolder0.tv_title.setSelected(articleInfo.read);
                ViewHolder0.tv_source.setText(articleInfo.source);
                // Recomputed on every bind from publish_time and cached back into the item.
                articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                ViewHolder0.tv_time.setText(articleInfo.timeStr);
                ViewHolder0.tv_comment.setVisibility(View.GONE);
                ViewHolder0.tv_time.setVisibility(View.VISIBLE);

                if (articleInfo.top) {
                    // topType 2 and 3 lead away from article detail, so they carry the ad mark.
                    if (articleInfo.topType == 3 || articleInfo.topType == 2) {
                        ViewHolder0.iv_ad_flag.setVisibility(View.VISIBLE);
                        ViewHolder0.iv_ad_flag.setImageResource(R.drawable.ad_mark);
                    } else {
                        ViewHolder0.iv_ad_flag.setVisibility(View.GONE);
                    }
                } else {
                    ViewHolder0.iv_ad_flag.setVisibility(View.GONE);
                }

                ViewHolder0.tv_ad_flag.setVisibility(View.GONE);
                ViewHolder0.iv_close.setVisibility(View.GONE);

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    ViewHolder0.divider.setVisibility(View.GONE);
                } else {
                    ViewHolder0.divider.setVisibility(View.VISIBLE);
                }
                ViewHolder0.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 1:
                final ViewHolder1 ViewHolder1 = (ViewHolder1) viewHolder;
                final ArticleInfo finalArticleInfo1 = articleInfo;
                ViewHolder1.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalArticleInfo1.top) {
                            if (finalArticleInfo1.topType == 1) {
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", finalArticleInfo1);
                                detailIntent.putExtra("channelName", channelName);
                                if (adapterType != type_recommend) {
                                    detailIntent.putExtra("position", position);
                                    ((Activity) mContext).startActivityForResult(detailIntent, 5001);
                                } else {
                                    mContext.startActivity(detailIntent);
                                }
                            } else if (finalArticleInfo1.topType == 2) {
                                Intent detailIntent = new Intent(mContext, AdWebViewActivity.class);
                                detailIntent.putExtra("url", finalArticleInfo1.url);
                                mContext.startActivity(detailIntent);
                            } else if (finalArticleInfo1.topType == 3) {
                                BrowserUtils.openBrowser(mContext, finalArticleInfo1.url);
                            }
                        } else {
                            finalArticleInfo1.read = true;
                            ViewHolder1.tv_title.setSelected(true);
                            // Unlike the single-image layout, custom ads here are not written to
                            // the read database.
                            if (finalArticleInfo1.isCustomAd) {
                                Intent detailIntent = new Intent(mContext, AdWebViewActivity.class);
                                detailIntent.putExtra("url", finalArticleInfo1.url);
                                mContext.startActivity(detailIntent);
                            } else {
                                insertReadDB(finalArticleInfo1);
                                DLog.d("articleInfo", finalArticleInfo1.title + "_" + finalArticleInfo1.id);
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", finalArticleInfo1);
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
                    ViewHolder1.ll_image_layout.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(articleInfo.images.get(0)).into(ViewHolder1.iv_image_1);
                    if (articleInfo.images.size() > 1) {
                        Glide.with(mContext).load(articleInfo.images.get(1)).into(ViewHolder1.iv_image_2);
                    } else {
                        Glide.clear(ViewHolder1.iv_image_2);
                    }
                    if (articleInfo.images.size() > 2) {
                        Glide.with(mContext).load(articleInfo.images.get(2)).into(ViewHolder1.iv_image_3);
                    } else {
                        Glide.clear(ViewHolder1.iv_image_3);
                    }
                } else {
                    ViewHolder1.ll_image_layout.setVisibility(View.GONE);
                }

                ViewHolder1.tv_title.setText(articleInfo.title);
                ViewHolder1.tv_title.setSelected(articleInfo.read);
                ViewHolder1.tv_source.setText(articleInfo.source);
                articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                ViewHolder1.tv_time.setText(articleInfo.timeStr);
                ViewHolder1.tv_comment.setVisibility(View.GONE);

                ViewHolder1.tv_ad_flag.setVisibility(View.GONE);
                if (articleInfo.top) {
                    if (articleInfo.topType == 2 || articleInfo.topType == 3) {
                        ViewHolder1.iv_ad_flag.setVisibility(View.VISIBLE);
                        ViewHolder1.iv_ad_flag.setImageResource(R.drawable.ad_mark);
                    } else {
                        ViewHolder1.iv_ad_flag.setVisibility(View.GONE);
                    }
                } else {
                    ViewHolder1.iv_ad_flag.setVisibility(View.GONE);
                }
                ViewHolder1.tv_time.setVisibility(View.VISIBLE);
                ViewHolder1.iv_close.setVisibility(View.GONE);
                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    ViewHolder1.divider.setVisibility(View.GONE);
                } else {
                    ViewHolder1.divider.setVisibility(View.VISIBLE);
                }
                ViewHolder1.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 2:
                final ViewHolder2 ViewHolder2 = (ViewHolder2) viewHolder;
                final ArticleInfo finalArticleInfo2 = articleInfo;
                ViewHolder2.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A BaoBei ad item sends its click to BaoBeiAdUtils and skips read
                        // tracking.
                        if (finalArticleInfo2.baoBeiAdInfo != null) {
                            BaoBeiAdUtils.click(mContext, finalArticleInfo2.baoBeiAdInfo);
                        } else {
                            if (finalArticleInfo2.isCustomAd) {
                                Intent detailIntent = new Intent(mContext, AdWebViewActivity.class);
                                detailIntent.putExtra("url", finalArticleInfo2.url);
                                mContext.startActivity(detailIntent);
                            } else {
                                finalArticleInfo2.read = true;
                                ViewHolder2.tv_title.setSelected(true);
                                insertReadDB(finalArticleInfo2);
                                DLog.d("articleInfo", finalArticleInfo2.title + "_" + finalArticleInfo2.id);
                                Intent detailIntent = new Intent(mContext, ArticleDetailActivity.class);
                                detailIntent.putExtra("articleInfo", finalArticleInfo2);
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

                if (articleInfo.baoBeiAdInfo != null) {
                    // The image is loaded from a URL when one is present, otherwise from the
                    // bundled resource imageRes.
                    if (!TextUtils.isEmpty(articleInfo.baoBeiAdInfo.image)) {
                        Glide.with(mContext).load(articleInfo.baoBeiAdInfo.image).into(ViewHolder2.iv_image);
                    } else {
                        ViewHolder2.iv_image.setImageResource(articleInfo.baoBeiAdInfo.imageRes);
                    }
                    // Ad rows have no publish time, so the time view is cleared. This keeps a
                    // recycled holder from showing an old article's time.
                    ViewHolder2.tv_time.setText("");
                    ViewHolder2.tv_title.setText(articleInfo.baoBeiAdInfo.desc);
                    ViewHolder2.tv_title.setSelected(articleInfo.read);
                    ViewHolder2.tv_source.setText(articleInfo.baoBeiAdInfo.title);
                } else {
                    if (articleInfo.images.size() > 0) {
                        Glide.with(mContext).load(articleInfo.images.get(0)).into(ViewHolder2.iv_image);
                    } else {
                        Glide.clear(ViewHolder2.iv_image);
                    }
                    articleInfo.timeStr = DateUtils.parseArticleTime(DateUtils.parseDateToLong(articleInfo.publish_time));
                    ViewHolder2.tv_time.setText(articleInfo.timeStr);
                    ViewHolder2.tv_title.setText(articleInfo.title);
                    ViewHolder2.tv_title.setSelected(articleInfo.read);
                    ViewHolder2.tv_source.setText(articleInfo.source);
                }
                ViewHolder2.iv_close.setVisibility(View.GONE);

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    ViewHolder2.divider.setVisibility(View.GONE);
                } else {
                    ViewHolder2.divider.setVisibility(View.VISIBLE);
                }
                ViewHolder2.tv_top_flag.setVisibility(articleInfo.top ? View.VISIBLE : View.GONE);
                break;

            case 3:
                ViewHolder3 ViewHolder3 = (ViewHolder3) viewHolder;
                // The native ad view is a single object per item. If it is already this
                // container's child, the bind stops here, and the listener and divider below are
                // not set again.
                if (ViewHolder3.ad_container.getChildCount() > 0 && ViewHolder3.ad_container.getChildAt(0) == articleInfo.nativeAdInfo.adViewGroup) {
                    return;
                }

                if (ViewHolder3.ad_container.getChildCount() > 0) {
                    ViewHolder3.ad_container.removeAllViews();
                }

                // A View can have only one parent. Android throws if it is added while still
                // attached to a recycled container elsewhere, so it is detached first.
                if (articleInfo.nativeAdInfo.adViewGroup.getParent() != null) {
                    ((ViewGroup) articleInfo.nativeAdInfo.adViewGroup.getParent()).removeView(articleInfo.nativeAdInfo.adViewGroup);
                }
                ViewHolder3.ad_container.addView(articleInfo.nativeAdInfo.adViewGroup);
                // Reports the impression after the view is attached.
                articleInfo.nativeAdInfo.viewShow(articleInfo, null);
                articleInfo.nativeAdInfo.setOnAdShowListener(new NativeAdInfo.OnAdShowListener() {
                    @Override
                    public void onClick(ArticleInfo articleInfo) {

                    }

                    @Override
                    public void removeItem(View container, ArticleInfo articleInfo) {
                        articleInfoAll.remove(articleInfo);
                        notifyDataSetChanged();
                    }
                });

                // 下一个item类型不是历史阅读位置，则显示分割线
                if (position + 1 < getItemCount() && getTotalList().get(position + 1).type == -1) {
                    ViewHolder3.divider.setVisibility(View.GONE);
                } else {
                    ViewHolder3.divider.setVisibility(View.VISIBLE);
                }

                break;

            case 4:
                final ViewHolder4 ViewHolder4 = (ViewHolder4) viewHolder;
                if (articleInfo.images.size() > 0) {
                    Glide.with(mContext).load(Uri.parse(articleInfo.images.get(0))).into(ViewHolder4.iv_image);
                    ViewHolder4.iv_image.setVisibility(View.VISIBLE);
                } else {
                    ViewHolder4.iv_image.setVisibility(View.GONE);
                }

                ViewHolder4.tv_title.setText(articleInfo.title);
                // Video rows show read state through enabled, not selected: read items are
                // disabled.
                ViewHolder4.tv_title.setEnabled(!articleInfo.read);
                ViewHolder4.tv_source.setText(articleInfo.source);
                ViewHolder4.tv_play_count.setVisibility(View.GONE);
                ViewHolder4.contentView.setOnClickListener(new OnClickListener() {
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
     * The database write runs on its own thread so a click never blocks the UI thread. The
     * captured item may still change while it is written.
     */
    private void insertReadDB(final ArticleInfo articleInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadDBUtils.add(mContext, articleInfo);
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        // Only type_list shows the top items. In other types they are ignored even if set.
        if (adapterType == 1) {
            return topArticleInfos.size() + articleInfoAll.size();
        } else {
            return articleInfoAll.size();
        }

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever items are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        if (adapterType == 1) {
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

    private class ViewHolder0 extends RecyclerView.ViewHolder {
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

        private ViewHolder0(View rootView) {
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
            divider = (View) rootView.findViewById(R.id.divider);
        }

    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {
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

        private ViewHolder1(View rootView) {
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
            divider = (View) rootView.findViewById(R.id.divider);
        }

    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {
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

        private ViewHolder2(View rootView) {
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
            divider = (View) rootView.findViewById(R.id.divider);
        }

    }

    private class ViewHolder3 extends RecyclerView.ViewHolder {
        private ViewGroup ad_container;
        private View divider;

        private ViewHolder3(View rootView) {
            super(rootView);
            ad_container = (ViewGroup) rootView.findViewById(R.id.ad_container);
            divider = (View) rootView.findViewById(R.id.divider);
        }
    }

    private class ViewHolder4 extends RecyclerView.ViewHolder {
        private View contentView;
        private TextView tv_title;
        private ImageView iv_image;
        private TextView tv_source;
        private TextView tv_play_count;

        private ViewHolder4(View rootView) {
            super(rootView);
            contentView = (View) rootView.findViewById(R.id.content_view);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            iv_image = (ImageView) rootView.findViewById(R.id.iv_image);
            tv_source = (TextView) rootView.findViewById(R.id.tv_source);
            tv_play_count = (TextView) rootView.findViewById(R.id.tv_play_count);
        }

    }

    /**
     * Placeholder holder for unknown view types.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View rootView) {
            super(rootView);
        }
    }

    /**
     * Holder for the -1 "last read here" row. The whole row is its title text, which acts as the
     * tap target for refresh.
     */
    private class RefreshViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        private RefreshViewHolder(View rootView) {
            super(rootView);
            tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        }
    }

}
