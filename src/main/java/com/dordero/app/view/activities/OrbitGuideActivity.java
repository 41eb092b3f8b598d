/*
 * Runs a three-page intro screen: a ViewPager of fragments with a GuideView overlay that animates
 * shared elements as the user swipes. initView reads the screen size, builds the page and element
 * list, attaches the pager and its adapter, and makes GuideView both the pager's page-change
 * listener and the top layer of the container. Measured positions of on-screen views arrive later
 * as "GuideView" messages. onMessage hands them to updateData, which writes start and end geometry
 * into the shared mGuideContent list and pushes it to GuideView. mEventsMap records each handled
 * tag, so each tag is applied once and page-two end positions set earlier can be kept.
 */
package com.dordero.app.view.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dordero.app.model.GuideViewData;
import com.dordero.app.view.adapters.GuideFragmentTabAdapter;
import com.dordero.app.view.fragments.GuideFragment_One;
import com.dordero.app.view.fragments.GuideFragment_Three;
import com.dordero.app.view.fragments.GuideFragment_Two;
import com.dordero.app.view.guide.GuideView;
import com.dordero.app.view.guide.SingleElement;
import com.dordero.app.view.guide.SinglePage;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.core.IMessage;
import com.dordero.orbitframework.message.base.MessageType;
import com.dordero.orbitframework.modules.stat.StatsParamGen;
import com.dordero.orbitframework.toolkit.BaseTool;
import com.dordero.orbitframework.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 启动页：显示核心内容的介绍
 */
public class OrbitGuideActivity extends BaseActivity {
    /**
     * Guide业务类
     */
    private GuideView mGuideView;
    /**
     * 父容器
     */
    private FrameLayout mContainer;
    /**
     * Guide内容列表
     */
    private List<SinglePage> mGuideContent;
    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 屏幕高度
     */
    private int mScreenHeight;
    /**
     * 事件map
     */
    private HashMap<String, GuideViewData> mEventsMap = new HashMap<String, GuideViewData>();

    /**
     * Only messages of type Main named "GuideView" are handled, and their body extra must be a
     * GuideViewData or the cast throws; other names fall through the switch with no effect.
     */
    @Override
    public void onMessage(IMessage message) {
        super.onMessage(message);
        if (MessageType.Main.equals(message.getHeader().type)) {
            switch (message.getHeader().name) {
                case "GuideView":
                    GuideViewData data = (GuideViewData) message.getBody().extra;
                    updateData(data);
                    break;
            }
        }
    }

    @Override
    protected void bindView() {
        mContainer = (FrameLayout) findViewById(R.id.container);
    }

    @Override
    protected void initView() {
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the display size in pixels; the width is later used as a page offset, a
        // whole width when leaving page two and half a width in updatePageData.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // 构建指引内容
        mGuideContent = buildGuideContent();

        if (mGuideContent != null) {
            // 创建一个ViewPager并加入容器
            ViewPager pager = new ViewPager(this);
            // A ViewPager created in code has no id, and FragmentPagerAdapter needs the container
            // id to attach and find its fragments, so the id is set before the adapter.
            pager.setId(getPagerId());
            mContainer.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(mContainer);

            // 创建适配器并且给 ViewPager 绑定适配器
            FragmentPagerAdapter adapter = new GuideFragmentTabAdapter(this, mGuideContent);
            pager.setAdapter(adapter);

            // 在FrameLayout中把GuideView叠放到ViewPager上面
            mGuideView = new GuideView(this, mGuideContent, drawDot(), dotDefault(), dotSelected());
            // Scroll callbacks go straight to GuideView, so the overlay follows the pager's
            // position between pages.
            pager.setOnPageChangeListener(mGuideView);
            mContainer.addView(mGuideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Records the view of the first intro page once, when the screen is built; no other
            // page is logged here.
            StatsParamGen.getInstance().localizeStatsParam("app", "intro_view", "page_0", "", true);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    protected void onOrientationConfig() {
        // Tablets are always locked to landscape; phones are locked to portrait unless
        // isSupportLandScape returns true, in which case the orientation is left as the system
        // chooses.
        if (BaseTool.isPad(this)) { //pad强制横屏
            Log.w("pad", "是Pad");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Log.w("pad", "是Phone");
            if (!isSupportLandScape())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制竖屏
        }
    }

    /**
     * 更新动画数据
     */
    public void updateData(GuideViewData data) {
        // Null data and tags already in mEventsMap are ignored, so each measurement is applied
        // once. The fixed indexes 0 to 2 rely on buildGuideContent having made three pages, and
        // mGuideView must exist, so initView has to run first.
        if (data != null && !mEventsMap.containsKey(data.tag)) {
            // 动画效果没有对透明度（不透明比例）进行同步修改
            //第一页数据
            SinglePage page = mGuideContent.get(0);
            //第二页数据
            SinglePage page2 = mGuideContent.get(1);
            //第三页数据
            SinglePage page1 = mGuideContent.get(2);
            Log.w("OrbitGuide", data.tag + "  left : " + data.left + "  top : " + data.top + "  " + "width : " + data.width
                    + "  height : " + data.height);

            //file动画
            if ("guide1_file_start".equals(data.tag)) {
                // The files element (index 0) on page one starts at the measured spot and size,
                // and its bitmap is rescaled to that size so it can be drawn at its natural scale.
                page.mElementsList.get(0).xStart = data.left;
                page.mElementsList.get(0).yStart = data.top;
                page.mElementsList.get(0).startWidth = data.width;
                page.mElementsList.get(0).startHeight = data.height;
                page.mElementsList.get(0).contentBitmap = getBitmap(page.mElementsList.get(0).contentBitmap, data.width, data.height);
            }
            // Page one's end geometry for the files element is also page two's start, and page two
            // ends at the same spot one screen width to the left, so the element slides off with
            // page two. Example: width 1080, left 300, giving page two xStart 300 and xEnd -780.
            if ("guide1_file_end".equals(data.tag)) {
                //第一页
                page.mElementsList.get(0).xEnd = data.left;
                page.mElementsList.get(0).yEnd = data.top;
                page.mElementsList.get(0).endWidth = data.width;
                page.mElementsList.get(0).endHeight = data.height;
                //第二页
                page2.mElementsList.get(0).xStart = data.left;
                page2.mElementsList.get(0).yStart = data.top;
                page2.mElementsList.get(0).startWidth = data.width;
                page2.mElementsList.get(0).startHeight = data.height;
                page2.mElementsList.get(0).contentBitmap = getBitmap(page2.mElementsList.get(0).contentBitmap, data.width, data.height);
                page2.mElementsList.get(0).xEnd = data.left - mScreenWidth; // x坐标要减去第二页的偏移距离
                page2.mElementsList.get(0).yEnd = data.top;
                page2.mElementsList.get(0).endWidth = data.width;
                page2.mElementsList.get(0).endHeight = data.height;
            }

            // The guide1 tags write page two's end values, and the guide2 final tags write them
            // later. A guide2 final tag that arrives before the guide1 tag for the same index
            // keeps its page two end values.
            if ("guide1_red1".equals(data.tag)) {
                // Each guide1 colour tag maps to one element index from 1 to 8 on page one. The
                // element starts half a screen to the right of the measured left and ends at the
                // measured spot, with no size change. Example: width 1080, left 200, giving xStart
                // 740 and xEnd 200; updatePageData then starts page two at 740 - 540 = 200.
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 1);
            }
            if ("guide1_red2".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 2);
            }
            if ("guide1_blue1".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 3);
            }
            if ("guide1_blue2".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 4);
            }
            if ("guide1_yellow1".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 5);
            }
            if ("guide1_yellow2".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 6);
            }
            if ("guide1_green1".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 7);
            }
            if ("guide1_green2".equals(data.tag)) {
                updatePageData(0, data.left + mScreenWidth / 2, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 8);
            }
            // The guide2 final tags set page two's end and page three's start. The blue, yellow
            // and green tags move both elements of a pair to one spot, while the two red elements
            // each have their own tag.
            if ("guide2_red_final1".equals(data.tag)) {
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 1);
            }
            if ("guide2_blue_final".equals(data.tag)) {
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 3);
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 4);
            }
            if ("guide2_yellow_final".equals(data.tag)) {
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 5);
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 6);
            }
            if ("guide2_green_final".equals(data.tag)) {
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 7);
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 8);
            }
            if ("guide2_red_final2".equals(data.tag)) {
                updatePageEndData(1, data.left, data.top, data.left, data.top, data.width, data.height, data.width, data.height, 2);
            }

            // The tag is stored only after its values are applied. A repeat is skipped, and
            // updatePageData's finalTag check sees that this guide2 end is already set.
            mEventsMap.put(data.tag, data);
            // The overlay redraws from the whole list each time, so one update carries every
            // change made so far.
            mGuideView.updateData(mGuideContent);
        }
    }

    /**
     * 构造指引内容
     */
    public List<SinglePage> buildGuideContent() {
        // Each page holds its fragment and nine elements in the same index order: 0, then red,
        // red, blue, blue, yellow, yellow, green, green. updateData, updatePageData and finalTag
        // all index by this order. On pages one and two index 0 is the files image, and on page
        // three it is a red image.
        List<SinglePage> guideContent = new ArrayList<>();
        // 第一页内容布局
        SinglePage page1 = new SinglePage();
        page1.mCustomFragment = new GuideFragment_One();
        // Each element decodes its own Bitmap, so rescaling one element's bitmap later does not
        // change any other element.
        SingleElement page1_e1 = new SingleElement(400, 400, -100, -100, 1.0f, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_files));
        page1.mElementsList.add(page1_e1);
        SingleElement page1_img1 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page1.mElementsList.add(page1_img1);
        SingleElement page1_img2 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page1.mElementsList.add(page1_img2);
        SingleElement page1_img3 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page1.mElementsList.add(page1_img3);
        SingleElement page1_img4 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page1.mElementsList.add(page1_img4);
        SingleElement page1_img5 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page1.mElementsList.add(page1_img5);
        SingleElement page1_img6 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page1.mElementsList.add(page1_img6);
        SingleElement page1_img7 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page1.mElementsList.add(page1_img7);
        SingleElement page1_img8 = new SingleElement(400, 400, -100, -100, 0, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page1.mElementsList.add(page1_img8);
        guideContent.add(page1);

        // 第二页内容布局 ，color从1变到0代表渐隐
        SinglePage page2 = new SinglePage();
        page2.mCustomFragment = new GuideFragment_Two();
        SingleElement page2_e1 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_files));
        page2.mElementsList.add(page2_e1);
        SingleElement page2_img1 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page2.mElementsList.add(page2_img1);
        SingleElement page2_img2 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page2.mElementsList.add(page2_img2);
        SingleElement page2_img3 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page2.mElementsList.add(page2_img3);
        SingleElement page2_img4 = new SingleElement(400, 400, -100, -100, 1, 00, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page2.mElementsList.add(page2_img4);
        SingleElement page2_img5 = new SingleElement(400, 400, -100, -100, 1, 0, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page2.mElementsList.add(page2_img5);
        SingleElement page2_img6 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page2.mElementsList.add(page2_img6);
        SingleElement page2_img7 = new SingleElement(400, 400, -100, -100, 1, 0, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page2.mElementsList.add(page2_img7);
        SingleElement page2_img8 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page2.mElementsList.add(page2_img8);
        guideContent.add(page2);

        // 第三页内容
        SinglePage page3 = new SinglePage();
        page3.mCustomFragment = new GuideFragment_Three();
        SingleElement page3_e1 = new SingleElement(400, 400, -100, -100, 0, 0, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page3.mElementsList.add(page3_e1);
        SingleElement page3_img1 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page3.mElementsList.add(page3_img1);
        SingleElement page3_img2 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_red));
        page3.mElementsList.add(page3_img2);
        SingleElement page3_img3 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page3.mElementsList.add(page3_img3);
        SingleElement page3_img4 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_blue));
        page3.mElementsList.add(page3_img4);
        SingleElement page3_img5 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page3.mElementsList.add(page3_img5);
        SingleElement page3_img6 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_yellow));
        page3.mElementsList.add(page3_img6);
        SingleElement page3_img7 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page3.mElementsList.add(page3_img7);
        SingleElement page3_img8 = new SingleElement(400, 400, -100, -100, 1, 1, BitmapFactory.decodeResource(getResources(), R.drawable.guide_green));
        page3.mElementsList.add(page3_img8);
        guideContent.add(page3);

        return guideContent;
    }

    /**
     * 是否绘制底部小圆点
     */
    public boolean drawDot() {
        return true;
    }

    /**
     * 普通情况下，小圆点的样式(未选中状态的)
     */
    public Bitmap dotDefault() {
        // A new Bitmap is decoded on each call.
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_guide_dot_default);
    }

    /**
     * 小圆点的样式(选中状态的)
     */
    public Bitmap dotSelected() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_guide_dot_select);
    }

    /**
     * ViewPager ID
     */
    public int getPagerId() {
        return R.id.guide_container;
    }

    /**
     * 把位图缩放到指定宽高
     */
    public Bitmap getBitmap(Bitmap bm, int w, int h) {
        // The scale factors stretch the source to exactly w by h. Example: a 200x100 bitmap asked
        // for 100x100 gives scaleWidth 0.5 and scaleHeight 1.0. bm must not be null, and the
        // result is a new bitmap made from it with filtering on.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = (float) w / width;
        float scaleHeight = (float) h / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * 设置元素的起始位置和结束位置
     *
     * @param pageNum           页数
     * @param startX            起始X坐标
     * @param startY            起始Y坐标
     * @param endX              结束X坐标
     * @param endY              结束Y坐标
     * @param startWidth        起始宽度
     * @param startHeight       起始高度
     * @param endWidth          结束宽度
     * @param endHeight         结束高度
     * @param elementDataIndex 元素数据在mElementsList的索引
     */
    public void updatePageData(int pageNum, float startX, float startY, float endX, float endY, int startWidth, int startHeight, int endWidth, int endHeight, int elementDataIndex) {
        // The full geometry is set on pageNum, and the element's bitmap is rescaled to the start
        // size. Then page two's start for the same index is set, whatever pageNum is.
        SinglePage page = mGuideContent.get(pageNum);
        page.mElementsList.get(elementDataIndex).xStart = startX;
        page.mElementsList.get(elementDataIndex).yStart = startY;
        page.mElementsList.get(elementDataIndex).startWidth = startWidth;
        page.mElementsList.get(elementDataIndex).startHeight = startHeight;
        page.mElementsList.get(elementDataIndex).contentBitmap = getBitmap(page.mElementsList.get(elementDataIndex).contentBitmap, startWidth, startHeight); // 重新缩放位图大小
        page.mElementsList.get(elementDataIndex).xEnd = endX;
        page.mElementsList.get(elementDataIndex).yEnd = endY;
        page.mElementsList.get(elementDataIndex).endWidth = endWidth;
        page.mElementsList.get(elementDataIndex).endHeight = endHeight;
        // 同步修改第二页元素的起始位置信息；第二页的结束位置已设置时保留它
        SingleElement next = mGuideContent.get(1).mElementsList.get(elementDataIndex);
        if (mEventsMap.containsKey(finalTag(elementDataIndex))) {
            updatePageStartData(1, startX - mScreenWidth / 2, startY, next.xEnd, next.yEnd, startWidth, startHeight, next.endWidth, next.endHeight, elementDataIndex);
        } else {
            updatePageStartData(1, startX - mScreenWidth / 2, startY, endX, endY, startWidth, startHeight, endWidth, endHeight, elementDataIndex);
        }
    }

    /**
     * 元素索引对应的第二页结束位置事件
     */
    private String finalTag(int index) {
        // Maps element indexes to the guide2 tags that set their page-two end, matching
        // updateData's branches; each blue, yellow and green tag covers two indexes. Index 0 and
        // any unlisted index give null.
        switch (index) {
            case 1: return "guide2_red_final1";
            case 2: return "guide2_red_final2";
            case 3: case 4: return "guide2_blue_final";
            case 5: case 6: return "guide2_yellow_final";
            case 7: case 8: return "guide2_green_final";
            default: return null;
        }
    }

    /**
     * Sets the full geometry of one element on one page only, with no effect on neighbouring
     * pages; the bitmap is rescaled to the start size.
     */
    public void updatePageStartData(int pageNum, float startX, float startY, float endX, float endY, int startWidth, int startHeight, int endWidth, int endHeight, int elementDataIndex) {
        SinglePage page = mGuideContent.get(pageNum);
        page.mElementsList.get(elementDataIndex).xStart = startX;
        page.mElementsList.get(elementDataIndex).yStart = startY;
        page.mElementsList.get(elementDataIndex).startWidth = startWidth;
        page.mElementsList.get(elementDataIndex).startHeight = startHeight;
        page.mElementsList.get(elementDataIndex).contentBitmap = getBitmap(page.mElementsList.get(elementDataIndex).contentBitmap, startWidth, startHeight); // 重新缩放位图大小
        page.mElementsList.get(elementDataIndex).xEnd = endX;
        page.mElementsList.get(elementDataIndex).yEnd = endY;
        page.mElementsList.get(elementDataIndex).endWidth = endWidth;
        page.mElementsList.get(elementDataIndex).endHeight = endHeight;
    }

    /**
     * 本页的结束画面即为下一页的开始画面
     *
     * @param pageNum           页数
     * @param startX            起始X坐标
     * @param startY            起始Y坐标
     * @param endX              结束X坐标
     * @param endY              结束Y坐标
     * @param startWidth        起始宽度
     * @param startHeight       起始高度
     * @param endWidth          结束宽度
     * @param endHeight         结束高度
     * @param elementDataIndex 元素数据在mElementsList的索引
     */
    public void updatePageEndData(int pageNum, float startX, float startY, float endX, float endY, int startWidth, int startHeight, int endWidth, int endHeight, int elementDataIndex) {
        // 当前页
        SinglePage page = mGuideContent.get(pageNum);
        // One spot is written both as this page's end and as the next page's start, so pageNum + 1
        // must exist; with three pages only 0 and 1 are valid.
        page.mElementsList.get(elementDataIndex).xEnd = endX;
        page.mElementsList.get(elementDataIndex).yEnd = endY;
        page.mElementsList.get(elementDataIndex).endWidth = endWidth;
        page.mElementsList.get(elementDataIndex).endHeight = endHeight;

        // 下一页
        SinglePage page2 = mGuideContent.get(pageNum + 1);
        page2.mElementsList.get(elementDataIndex).xStart = endX;
        page2.mElementsList.get(elementDataIndex).yStart = endY;
        page2.mElementsList.get(elementDataIndex).startWidth = endWidth;
        page2.mElementsList.get(elementDataIndex).startHeight = endHeight;
        // The rescale uses the start-size arguments. In updateData's calls the start and end sizes
        // are equal, so the bitmap matches the size written just above.
        page2.mElementsList.get(elementDataIndex).contentBitmap = getBitmap(page2.mElementsList.get(elementDataIndex).contentBitmap, startWidth, startHeight); // 重新缩放位图大小
    }

    /**
     * 返回状态栏的高度，取不到时返回-1
     */
    public int getStatusBarHeight() {
        int result = -1;
        // getIdentifier returns 0 when the platform has no such dimension, which is why the lookup
        // is tested for > 0 before reading the pixel size.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
