/*
 * Feeds a RecyclerView photo-picker grid from a list of media beans, in one of three layouts
 * chosen by currentPreView. The standard and day layouts share one flat list of day headers and
 * content tiles, with an optional leading camera tile, and differ only in tile height. The year
 * layout shows rows that are either a year header or a month row holding its own inner five-column
 * grid. refreshDatas must run before anything is shown: it sorts the items, splices in header
 * beans and builds both lists, and item count, view type and binding all read those lists through
 * currentPreView. Selection toggles go through the ImageDataModel singleton, and touches on a
 * month row's inner grid are routed back into the same indicator click handler.
 */
package com.valdalor.imagepickers.ui.grid.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdalor.imagepickers.R;
import com.valdalor.imagepickers.data.ImageDataModel;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.ImagePickerOptions;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.ui.grid.view.IImageDataView;
import com.valdalor.imagepickers.ui.grid.view.PhotoInnerRecyclerView;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ImageDataRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from one another.
     */
    private static final int ITEM_TYPE_CAMERA = 0x0001;
    private static final int ITEM_TYPE_DATE = 0x0002;
    private static final int ITEM_TYPE_CONTENT = 0x003;
    private static final int ITEM_TYPE_YEAR_CONTENT = 0x004;
    /**
     * Allowed values of currentPreView; STAND and DAY use the flat list, YEAR uses mYearDataList.
     */
    public static final int PREVIEW_STAND = 0;
    public static final int PREVIEW_YEAR = 1;
    public static final int PREVIEW_DAY = 2;
    /**
     * getItemCount, getItemViewType and both bind paths read this on every call, so changing it
     * changes the item count and what each position means; existing positions are stale until the
     * RecyclerView is told to rebind.
     */
    public int currentPreView = PREVIEW_STAND;
    private Context mContext;
    private ImagePickerOptions mOptions;
    private IImageDataView mViewImpl;
    /**
     * Media items with a header bean (item_type 1) placed before the first item of each day,
     * newest first.
     */
    private List<MediaDataBean> mDataList = new ArrayList<>();
    /**
     * Each map holds exactly one entry: a null value marks a year header row, a list value is one
     * month's items keyed by "yyyy年MM月".
     */
    private List<Map<String, List<MediaDataBean>>> mYearDataList = new ArrayList<>();
    /**
     * Paths chosen earlier, loaded from Hawk; content tiles whose path is listed here get the mask
     * overlay.
     */
    ArrayList<String> selectImg;
    /**
     * Hawk key for the last toggled tile position; left empty, nothing is saved.
     */
    String LastCheckPicPosKey = "";

    public ImageDataRecyclerViewAdapter(Context context, IImageDataView implement) {
        mContext = context;
        mViewImpl = implement;
        mOptions = mViewImpl.getOptions();
    }

    /**
     * methodName scopes the persisted state: an empty name starts with no prior selections and
     * disables position saving.
     */
    public ImageDataRecyclerViewAdapter(Context context, IImageDataView implement, String methodName) {
        mContext = context;
        mViewImpl = implement;
        mOptions = mViewImpl.getOptions();
        if ("".equals(methodName)) {
            selectImg = new ArrayList<>();
        } else {
            //加载已选择的图片路径
            selectImg = Hawk.get(String.format("selectImg_%s", methodName), new ArrayList<String>());
            Log.e("===selectImg===", new JSONArray(selectImg).toString());
            LastCheckPicPosKey = String.format("LastCheckPicPos_%s", methodName);
        }
    }


    public List<MediaDataBean> getDatas() {
        return mDataList;
    }

    /**
     * Replaces both lists from dataList, which is sorted and has header beans inserted in place,
     * so the caller's list is changed too.
     */
    public void refreshDatas(List<MediaDataBean> dataList) {
        // Empty or null input returns before clearing, so the previous contents stay shown.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        //先清空数据
        mDataList.clear();
        mYearDataList.clear();
        //对数据进行排序 根据time
        Collections.sort(dataList, new Comparator<MediaDataBean>() {
            public int compare(MediaDataBean o1, MediaDataBean o2) {
                try {
                    File f1 = new File(o1.getMediaPath());
                    File f2 = new File(o2.getMediaPath());
                    if (f2.lastModified() == f1.lastModified()) {
                        return 0;
                    }
                    return (f2.lastModified() > f1.lastModified()) ? 1 : -1;//返回1就是从大到小
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });


        //取得相同日期的图片集
        Map<String, Integer> hashMapDate = new HashMap<>();
        int size = dataList.size();
        // Walking backwards lets earlier indexes overwrite later ones: for [A(day1), B(day1),
        // C(day2)], the puts are day2→2, day1→1, day1→0, leaving day1→0 and day2→2.
        for (int i = size - 1; i >= 0; i--) {
            MediaDataBean mediaDataBean = dataList.get(i);
            if (!TextUtils.isEmpty(mediaDataBean.getMediaPath())) {
                File file = new File(mediaDataBean.getMediaPath());
                hashMapDate.put(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(file.lastModified())), i);
            }
        }
        //取得相同日期的图片集  结构化
        List<MediaDataBean> listDate = new ArrayList<>();
        Iterator<String> iter = hashMapDate.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            MediaDataBean mediaBean = new MediaDataBean();
            mediaBean.date = key;
            // item_type 1 is what getItemViewType reads to pick the date header layout.
            mediaBean.item_type = 1;
            mediaBean.index = hashMapDate.get(key);

            listDate.add(mediaBean);
        }
        // Headers must be inserted in ascending index order for the offset in the next loop to be
        // right.
        Collections.sort(listDate, new Comparator<MediaDataBean>() {
            public int compare(MediaDataBean o1, MediaDataBean o2) {
                return o1.index - o2.index;
            }
        });
        //list数据按照日期排序
        for (int i = 0; i < listDate.size(); i++) {
            // Each earlier insertion shifts later items by one, so header i goes at index + i:
            // day1 at 0+0 gives [H1,A,B,C], then day2 at 2+1 gives [H1,A,B,H2,C].
            dataList.add(listDate.get(i).index + i, listDate.get(i));
        }
        try {
            //年视图处理数据
            String firstYearDate = dataList.get(0).date;
            HashMap<String, List<MediaDataBean>> firstYearHaspMap = new HashMap<>();
            firstYearHaspMap.put(firstYearDate, null);
            mYearDataList.add(firstYearHaspMap);
            String lastDate = "";
            List<MediaDataBean> imagesMediaList = new ArrayList<>();
            // Starts at 1, past the first element, and groups runs of consecutive items that share
            // a "yyyy年MM月" month; the newest-first order makes each run a whole month.
            for (int i = 1; i < dataList.size(); i++) {
                MediaDataBean mediaDataBean = dataList.get(i);
                if (!TextUtils.isEmpty(mediaDataBean.getMediaPath())) {
                    File file = new File(mediaDataBean.getMediaPath());
                    String date = new SimpleDateFormat("yyyy年MM月").format(new Date(file.lastModified()));
                    if (date.equals(lastDate)) {
                        imagesMediaList.add(mediaDataBean);
                    } else {
                        HashMap<String, List<MediaDataBean>> hashMap = new HashMap<>();
                        imagesMediaList = new ArrayList<>();
                        hashMap.put(date, imagesMediaList);
                        imagesMediaList.add(mediaDataBean);
                        mYearDataList.add(hashMap);
                    }
                    lastDate = date;
                }
            }
            // Second pass: when a month row's year differs from the current year, a year header is
            // inserted before it.
            for (int i = 0; i < mYearDataList.size(); i++) {
                Map<String, List<MediaDataBean>> stringListMap = mYearDataList.get(i);
                Iterator<String> iterator = stringListMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    if (!s.split("年")[0].equals(firstYearDate.split("年")[0])) {
                        HashMap<String, List<MediaDataBean>> firstDate = new HashMap<>();
                        firstDate.put(s, null);
                        // After inserting at i, the loop's next step lands on the same month row
                        // again, whose year now matches firstYearDate, so it is not inserted
                        // twice.
                        mYearDataList.add(i, firstDate);
                        firstYearDate = s;
                    }
                }
            }
        } catch (Exception e) {
            // On failure mYearDataList keeps whatever was built so far, and the flat list is still
            // loaded below.
            Toast.makeText(mContext, "年视图异常", Toast.LENGTH_SHORT).show();
        }

        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // In the year view every position maps straight into mYearDataList, with no camera tile.
        if (currentPreView == PREVIEW_YEAR) {
            Map<String, List<MediaDataBean>> stringListMap = mYearDataList.get(position);
            Iterator<String> iterator = stringListMap.keySet().iterator();
            if (iterator.hasNext()) {
                String date = iterator.next();
                List<MediaDataBean> mediaDataBeanList = stringListMap.get(date);
                if (mediaDataBeanList == null) {
                    return ITEM_TYPE_DATE;
                } else {

                    return ITEM_TYPE_YEAR_CONTENT;
                }
            }
        }
        if (mOptions.isNeedCamera()) {
            // The camera tile takes position 0, so data indexes are one less.
            if (position == 0) {
                return ITEM_TYPE_CAMERA;
            }
            position--;
        }
        // Header beans from refreshDatas carry item_type 1; every other bean gets the content
        // tile.
        if (mDataList.get(position).item_type == 1) {
            return ITEM_TYPE_DATE;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
//调取相机
        if (viewType == ITEM_TYPE_CAMERA) {
            return new CameraViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_data_camera_listitem, parent, false));
        } else if (viewType == ITEM_TYPE_DATE) {
            return new DateViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_data_date_listitem, parent, false));
        } else if (viewType == ITEM_TYPE_YEAR_CONTENT) {
            return new ContentYearViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_data_year_content_listitem, parent, false));
        } else {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_data_content_listitem, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mOptions.isNeedCamera() && currentPreView != PREVIEW_YEAR) {
            // When a camera tile is shown it takes adapter position 0, so data indexes are one
            // less. The year view has no camera tile.
            position--;
        }
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bindViewHolder();
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).bindViewHolder(mDataList.get(position), position);
        } else if (holder instanceof DateViewHolder) {
            // A year header's key may be a day or a month string; splitting on "年" shows just the
            // year.
            if (currentPreView == PREVIEW_YEAR) {
                try {
                    // position was not shifted here, since the year view has no camera tile.
                    Map<String, List<MediaDataBean>> stringListMap = mYearDataList.get(position);
                    for (String s : stringListMap.keySet()) {
                        ((DateViewHolder) holder).bindViewHolder(s.split("年")[0] + "年");
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "计算日期异常", Toast.LENGTH_SHORT).show();
                }
            } else {
                ((DateViewHolder) holder).bindViewHolder(mDataList.get(position));
            }
        } else if (holder instanceof ContentYearViewHolder) {
            ((ContentYearViewHolder) holder).bindViewHolder(mYearDataList.get(position));
        }

    }

    @Override
    public int getItemCount() {
        // Camera tile is counted only outside the year view, matching the shifts in
        // getItemViewType and onBindViewHolder.
        if (currentPreView == PREVIEW_YEAR) {
            return mYearDataList.size();
        }
        int i = mDataList.size();
        if (mOptions.isNeedCamera()) {   //判断是否需要拍照，如果需要加一项
            i = i + 1;
        }
        return i;
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        TextView tvShow;

        CameraViewHolder(View root) {
            super(root);
            tvShow = root.findViewById(R.id.tv_first_text);
        }

        /**
         * Label says photo or video when the options ask for video; a tap hands off to the view's
         * camera flow.
         */
        void bindViewHolder() {
            if (mOptions != null && mOptions.isNeedVideo()) {
                tvShow.setText("拍照或者摄像");
            } else {
                tvShow.setText("拍照");
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewImpl.startTakePhoto();
                }
            });
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;

        DateViewHolder(View root) {
            super(root);
            dateTv = root.findViewById(R.id.item_date_title);
        }

        void bindViewHolder(MediaDataBean mediaDataBean) {
            String date = "";
            // Uses the same day pattern as refreshDatas, so string equality finds today's header
            // and labels it "今天".
            String format = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
            if (format.equals(mediaDataBean.date)) {
                date = "今天";
                dateTv.setText(date);
            } else {
                date = mediaDataBean.date;
                dateTv.setText(date);
            }
        }

        void bindViewHolder(String text) {
            dateTv.setText(text);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        FrameLayout rootFl;
        ImageView imgContent;
        View viewIndicator;
        View maskView;

        ContentViewHolder(View root) {
            super(root);
            rootFl = root.findViewById(R.id.item_content_root_fl);
            imgContent = root.findViewById(R.id.img_imagepicker_grid_content);
            maskView = root.findViewById(R.id.view_imagepicker_mask);
            viewIndicator = root.findViewById(R.id.ck_imagepicker_grid_content);
        }

        void bindViewHolder(final MediaDataBean mediaDataBean, final int position) {
            // In the year view the inflated layout params are kept, so tiles inside month rows get
            // neither fixed height.
            if (currentPreView == PREVIEW_STAND) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp2px(80));
                rootFl.setLayoutParams(params);
                rootFl.requestLayout();
            } else if (currentPreView == PREVIEW_DAY) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, dp2px(200));
                rootFl.setLayoutParams(params);
                rootFl.requestLayout();
            }
            // Tag and listeners use the position passed in: the flat list index, or the index
            // within one month for inner grids.
            itemView.setTag(position);
            if (mediaDataBean != null) {
                //加载图片
                ImageDataModel.getInstance().getDisplayer().display(
                        itemView.getContext(),
                        //图片的路径
                        mediaDataBean.getMediaPath(),
                        //图片最终显示的容器
                        imgContent,
                        //占位图片
                        R.drawable.glide_default_picture,
                        //加载失败的图片
                        R.drawable.glide_default_picture,
                        //要显示的图片的宽度
                        300,
                        //显示的图片的高度
                        300);
            }

            final int type = mediaDataBean.getType();
            //内容图片点击事件
            imgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewImpl != null) {
                        mViewImpl.onImageClicked(mediaDataBean, position);
                    }
                }
            });
            // The no-op listener replaces any toggle listener left on a recycled holder.
            if (mOptions.getType() == ImagePickType.SINGLE) {
                viewIndicator.setVisibility(View.GONE);
                viewIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                viewIndicator.setVisibility(View.VISIBLE);
                if (ImageDataModel.getInstance().hasDataInResult(mediaDataBean)) {
                    viewIndicator.setBackgroundResource(R.drawable.ck_imagepicker_grid_selected);
                } else {
                    viewIndicator.setBackgroundResource(R.drawable.ck_imagepicker_grid_normal);
                }
                viewIndicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only type 0 items toggle; other types ignore indicator taps.
                        if (mediaDataBean.getType() == 0) {
                            if (ImageDataModel.getInstance().hasDataInResult(mediaDataBean)) {
                                ImageDataModel.getInstance().delDataFromResult(mediaDataBean);
                            } else {
                                // Adding is refused once the result count reaches the maximum, and
                                // the view shows a warning instead.
                                if (ImageDataModel.getInstance().getResultNum() == mOptions.getMaxNum()) {
                                    mViewImpl.warningMaxNum();
                                } else {
                                    ImageDataModel.getInstance().addDataToResult(mediaDataBean);
                                }
                            }
                            // State is reread after the toggle, so the indicator matches the model
                            // even when the add was refused.
                            if (ImageDataModel.getInstance().hasDataInResult(mediaDataBean)) {
                                viewIndicator.setBackgroundResource(R.drawable.ck_imagepicker_grid_selected);
                            } else {
                                viewIndicator.setBackgroundResource(R.drawable.ck_imagepicker_grid_normal);
                            }
                            // Saved only when a methodName was given; the stored value is this
                            // holder's position, not a path.
                            if (!"".equals(LastCheckPicPosKey)) {
                                Hawk.put(LastCheckPicPosKey, position);
                            }
                            mViewImpl.onSelectNumChanged(ImageDataModel.getInstance().getResultNum());
                        }
                    }
                });
            }
            // Type 1 items never show the indicator, even in multi-pick mode.
            if (type == 1) {
                viewIndicator.setVisibility(View.GONE);
            } else {
                if (mOptions.getType() == ImagePickType.SINGLE) {
                    viewIndicator.setVisibility(View.GONE);
                } else {
                    viewIndicator.setVisibility(View.VISIBLE);
                }
            }
            try {
                // Tiles already chosen earlier are covered by the mask.
                if (selectImg.contains(mediaDataBean.getMediaPath())) {
                    maskView.setVisibility(View.VISIBLE);
                    if (mediaDataBean.getType() == 0) {
                        // An empty listener makes the mask clickable, so it consumes taps that
                        // land on it.
                        maskView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                } else {
                    maskView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int dp2px(int dpValue) {
        // Uses the system display density and rounds to nearest: 80dp at density 3 gives 240 +
        // 0.5, truncated to 240px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    class ContentYearViewHolder extends RecyclerView.ViewHolder {
        TextView monthTv;
        PhotoInnerRecyclerView recyclerView;

        ContentYearViewHolder(View root) {
            super(root);
            monthTv = root.findViewById(R.id.item_content_month_tv);
            recyclerView = root.findViewById(R.id.item_recyclerview);
            // Month rows lay out their items in a fixed five-column grid.
            recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 5));
            recyclerView.setmOnDispatchTouchListener(new PhotoInnerRecyclerView.OnDispatchTouchListener() {
                @Override
                public void onDispatchTouch(MotionEvent ev, int position) {
                    // The inner RecyclerView reports which child a touch hit, and the tap is
                    // forwarded as an indicator click.
                    selectedPic(recyclerView, position);
                }
            });
        }

        void bindViewHolder(Map<String, List<MediaDataBean>> stringListMap) {
            // The map holds one entry, so the loop body runs once.
            for (String s : stringListMap.keySet()) {
                // Keys are "yyyy年MM月", so the part after "年" is the month label; year header keys
                // never reach this holder.
                monthTv.setText(s.split("年")[1]);
                List<MediaDataBean> mediaDataBeen = stringListMap.get(s);
                // A new InnerAdapter is set on every bind, holding this month's list.
                InnerAdapter adapter = new InnerAdapter(mediaDataBeen);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Reuses the toggle logic by clicking the tile's indicator, so limits, persistence and count
     * callbacks all apply.
     */
    public void selectedPic(RecyclerView recyclerView, int position) {
        try {
            // Returns null for a position not currently laid out, which fails the instanceof check
            // and does nothing.
            RecyclerView.ViewHolder childViewHolder = recyclerView.findViewHolderForPosition(position);
            if (childViewHolder instanceof ContentViewHolder) {
                ((ContentViewHolder) childViewHolder).viewIndicator.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one month's items with the same content tile and bind logic as the flat grid.
     */
    class InnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MediaDataBean> innerDatas;

        InnerAdapter(List<MediaDataBean> list) {
            innerDatas = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_image_data_content_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContentViewHolder) {
                ((ContentViewHolder) holder).bindViewHolder(innerDatas.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return innerDatas.size();
        }
    }
}
