/*
 * ViewPager adapter that shows a list of local photos and videos on a small pool of reused page
 * views. The page count comes from the bean list, and the view for a position is viewList[position
 * % 4], so pages four apart share one view. instantiateItem fills that view as a photo (a
 * PhotoView given a URI) or a video (thumbnail, play button and VideoView), and destroyItem
 * detaches the same pooled view. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged from refresh or removeAtIndex rebuilds all pages.
 */
package com.hikvision.mylibrary.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.hikvision.mylibrary.ui.image.ImageUtils;
import com.hikvision.mylibrary.ui.module.bean.BasePhotoBean;
import com.hikvision.mylibrary.ui.module.bean.LocalPhotoBean;
import com.hikvision.mylibrary.ui.module.bean.LocalVideoBean;
import com.hikvision.mylibrary.ui.view.photo.PhotoView;
import com.hikvision.ymlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowPagerAdapter2 extends PagerAdapter {

    /**
     * Pool of page views indexed by position % 4; setData guarantees it is never null after
     * construction.
     */
    private List<View> viewList = null;
    private final Context context;
    /**
     * Items to display; getCount reads its size directly, so it must not be null when the pager
     * asks for the count.
     */
    private List<BasePhotoBean> beans = null;

    public PhotoShowPagerAdapter2(Context context, List<View> viewList, List<BasePhotoBean> beans) {
        super();
        this.beans = beans;
        this.setData(viewList);
        this.context = context;
    }

    /**
     * Removes only when position is below the size: with 3 items, position 2 is removed and
     * position 3 is ignored. The list is changed in place, so the list handed to the constructor
     * or to refresh sees the removal.
     */
    public void removeAtIndex(int position) {
        if (beans != null && beans.size() > position) {
            beans.remove(position);
            notifyDataSetChanged();
        }
    }

    private void setData(List<View> viewList) {
        if (viewList != null) {
            this.viewList = viewList;
        } else {
            this.viewList = new ArrayList<>();
        }
    }

    /**
     * Keeps the given list reference rather than a copy, then forces every page to be rebuilt.
     */
    public void refresh(List<BasePhotoBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Must use the same modulo as instantiateItem so the removed view is the one added for
        // this position; position 6, for example, maps to index 2.
        int indexView = position % 4;
        container.removeView(viewList.get(indexView));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int indexView;
        // Positions at or past the item count get the last pooled view, added without any content
        // being filled in.
        if (position >= beans.size()) {
            indexView = viewList.size() - 1;
            container.addView(viewList.get(indexView));
            return viewList.get(indexView);
        } else {
            // Positions 1 and 5 both map to index 1, so only pages less than four apart can be
            // attached at the same time without sharing a view.
            indexView = position % 4;
            View view = viewList.get(indexView);
            RelativeLayout rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
            ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
            PhotoView photo_view = (PhotoView) view.findViewById(R.id.photoView);
            BasePhotoBean bean = beans.get(position);

            // A bean that is neither photo nor video keeps whatever visibility and content the
            // pooled view last showed.
            if (bean instanceof LocalPhotoBean) {
                photo_view.setVisibility(View.VISIBLE);
                rl_video.setVisibility(View.GONE);
                Uri uri = Uri.parse(((LocalPhotoBean) bean).getPath());
                photo_view.setImageURI(uri);
            } else if (bean instanceof LocalVideoBean) {
                photo_view.setVisibility(View.GONE);
                rl_video.setVisibility(View.VISIBLE);
                iv_play.setVisibility(View.VISIBLE);
                iv_image.setVisibility(View.VISIBLE);

                // Loads a thumbnail of the video into iv_image, passing the same placeholder
                // drawable for both image slots.
                ImageUtils.get().loadVideo(context, ((LocalVideoBean) bean).getPath(), iv_image, R.drawable.iv_photo_placeholder, R.drawable.iv_photo_placeholder);

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning true marks every error as handled, so VideoView shows no error
                        // dialog of its own. Codes not matched below produce no toast.
                        if (what == 100) {
                            Toast.makeText(context, "网络服务错误", Toast.LENGTH_LONG).show();
                        } else if (what == 1) {
                            if (extra == -1004) {
                                Toast.makeText(context, "网络文件错误", Toast.LENGTH_LONG).show();
                            } else if (extra == -110) {
                                Toast.makeText(context, "网络超时", Toast.LENGTH_LONG).show();
                            } else if (extra == -1007) {
                                Toast.makeText(context, "MEDIA_ERROR_MALFORMED", Toast.LENGTH_LONG).show();
                            } else if (extra == -1010) {
                                Toast.makeText(context, "MEDIA_ERROR_UNSUPPORTED", Toast.LENGTH_LONG).show();
                            }
                        }
                        return true;
                    }
                });
                // The path is set each time the page is filled, but playback only starts when the
                // play button is tapped.
                videoView.setVideoPath(((LocalVideoBean) bean).getPath());
                iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_play.setVisibility(View.GONE);
                        iv_image.setVisibility(View.GONE);
                        videoView.start();
                    }
                });
                // Any touch on the playing video pauses it and shows the play button again;
                // returning true consumes the touch.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        iv_play.setVisibility(View.VISIBLE);
                        videoView.pause();
                        return true;
                    }
                });
                videoView.pause();
            }
            ((ViewPager) container).removeView(view);
            ((ViewPager) container).addView(view);
            return view;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on each
        // notifyDataSetChanged, which is how removals and refreshes reach the pooled views.
        return POSITION_NONE;
    }
}
