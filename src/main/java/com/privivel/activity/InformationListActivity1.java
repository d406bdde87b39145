/*
 * Shows a paged list of information items with a category tab strip, an advert carousel in the
 * headline view, and keyword search, all coordinated through one main-thread Handler.
 * requestOnLine starts each full load by asking for the category list. The category success case
 * builds the tabs and, in headline mode, asks for the carousel, whose success case then asks for
 * the first list page. parseJson fills informationTypes, adverts, informations and totalcount for
 * the keys infoTypeList, advList and informationList, and the handler's success cases render from
 * those lists. The fields type, id, pagenumber and isresponse are the shared state that tab taps,
 * search, pull refresh and paging read and change.
 */
package com.privivel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privivel.DHotelApplication;
import com.privivel.R;
import com.privivel.model.Advert;
import com.privivel.model.Information;
import com.privivel.model.InformationType;
import com.privivel.util.Utils;
import com.privivel.view.CustomScrollView;
import com.privivel.view.PageControlView;
import com.privivel.view.PullToRefreshView;
import com.privivel.view.SmartImageView;
import com.privivel.view.WebImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the carousel's page listener and both pull-to-refresh listeners, so
 * initView registers this instance on the ViewPager and on the PullToRefreshView.
 */
public class InformationListActivity1 extends BaseActivity implements
        ViewPager.OnPageChangeListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * Tab strip inside hScrollView. removeTypeView keeps child 0, and the colouring loops treat
     * children 1 to informationTypes.size() as the category tabs, so the category at list index i
     * sits at child i+1.
     */
    private LinearLayout mLayout;
    private HorizontalScrollView hScrollView;
    // 请求分类列表参数
    private HashMap<String, String> paramstypelist = new HashMap<String, String>();
    // 请求资讯列表参数
    private HashMap<String, String> paramszxlist = new HashMap<String, String>();
    // 请求资讯轮播参数
    private HashMap<String, String> paramszxlunbo = new HashMap<String, String>();
    // 搜索资讯列表参数
    private HashMap<String, String> paramstserachlist = new HashMap<String, String>();

    private List<InformationType> informationTypes = new ArrayList<InformationType>();
    private List<Advert> adverts = new ArrayList<Advert>();
    /**
     * Holds only the page just received. Every path clears it before requesting a page and
     * parseJson appends to it, so its size is the item count of the latest page, which the paging
     * arithmetic in ZXLISTSUCCESS depends on.
     */
    private List<Information> informations = new ArrayList<Information>();
    /**
     * Carousel slide views, index-aligned with adverts1. Callers clear it before each carousel
     * request, and ZXLUNBOSUCCESS appends one view per advert in order.
     */
    public List<SmartImageView> imageViews = new ArrayList<SmartImageView>();

    private int vpHeight;
    private int intPading;
    private Integer defaultPic = R.drawable.def_icon;// 默认小图
    private DisplayMetrics metrics = new DisplayMetrics();
    private RelativeLayout viewpager_rl;
    private RelativeLayout viewpager_rl_out_o;
    /**
     * Snapshot taken on carousel success, so parseJson can clear and refill adverts on the next
     * load without changing what the pager, the caption and the auto-advance task read. It is
     * volatile because the background task reads its size.
     */
    private volatile List<Advert> adverts1;
    private CustomScrollView scrollView;
    private PageControlView list_line_pageControl;
    private TextView list_line_pageText;
    /**
     * The what codes sent through the handler. getData receives one success code and one failure
     * code for each request.
     */
    private static final int FAIL = 0;
    private static final int ZXTYPESUCCESS = 1;
    private static final int ZXLISTSUCCESS = 2;
    private static final int ZXLUNBOSUCCESS = 3;
    private static final int ZXLUNBOFAIL = 4;
    private static final int ZXLISTFAIL = 5;
    private static final int ZXTYPEFAIL = 6;

    private myAsyncTask asyncTask;
    private String TAG = "InformationListActivity1";
    private TextView firsttitle;
    private Button gohome_btn;
    private PullToRefreshView mPullToRefreshView;
    private RelativeLayout pull_to_refresh_header;
    private TextView pull_to_load_text;
    private LinearLayout linlayout;
    /**
     * Static, so it outlives this instance. onActivityResult sets it to false after a return from
     * a list-row detail page, the next requestOnLine then skips its reload, and requestOnLine sets
     * it back to true so the skip happens only once.
     */
    private static boolean shouldrefresh = true;
    private int width;// 屏幕宽度，像素
    private int height;// 屏幕高度，像素
    private int listViewItemHeight;// listview 中item的高度，像素
    private int listViewItemWidth_a;
    private int listViewItemWidth_b;
    private ViewPager menu_for_scenic_vp;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout linlayoutindex;

    private boolean mTopBallIsScroll = false;
    /**
     * Gate for the auto-advance task's page changes. It becomes true only once a carousel load has
     * two or more slides.
     */
    private Boolean changeVPItem = false;
    /**
     * Tab count including the leading headline tab, set in ZXTYPESUCCESS. Touch snapping keeps
     * mTopCurrentPage within 0 to mTopPageCount - 1.
     */
    private int mTopPageCount;
    private int mTopCurrentPage = 0;
    private String title;
    /**
     * Sent as a string and also parsed as an int to count how many items have been shown so far.
     */
    private String pagesize = "9";
    /**
     * Time of the last header refresh. It is passed to onHeaderRefreshComplete.
     */
    private String strDatetime;
    /**
     * Next page to request, starting at 1. Only a non-empty successful page increments it, and
     * every fresh load resets it to 1.
     */
    private int pagenumber = 1;
    /**
     * Written both by the auto-advance task thread and by onPageSelected on the main thread, hence
     * volatile.
     */
    private volatile int currentPos = 0;
    private SharedPreferences mPreferences = null;
    /**
     * Category id of the active tab. It is 0 in headline mode and sent as categoryid in category
     * mode.
     */
    private int id;
    /**
     * List mode read by the tab handlers and the pull refreshes. 3 is the headline view with the
     * carousel, 2 is a single category chosen by id, and 1 is a keyword search on result.
     */
    private int type = 3;
    /**
     * Search text after URL encoding. ZXTYPESUCCESS also sends it as title when the mode is not
     * the headline view.
     */
    private String result = "";
    /**
     * Total item count reported with the latest list reply. It decides whether more pages remain.
     */
    private int totalcount;
    /**
     * False while the search field is being edited. Tab, carousel and list-row taps are ignored
     * until Enter, hideSearchBox or onPause sets it back to true.
     */
    private boolean isresponse = true;
    /**
     * Created on the main thread with the activity, so all view updates after a request happen
     * here. Each case is one of the what codes declared above.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 获取轮播

            case ZXLUNBOSUCCESS:
                // Whatever happens with the adverts, the case ends by requesting the first
                // headline list page, so the list still loads when the carousel is empty.
                if (adverts.size() > 0) {
                    adverts1 = new ArrayList<Advert>();
                    adverts1.addAll(adverts);
                    adverts.clear();
                    if (adverts1.size() > 0) {
                        viewpager_rl.setVisibility(View.VISIBLE);
                        menu_for_scenic_vp.setFocusable(true);
                        // Scrolls the outer scroll view back to the top so the newly shown
                        // carousel is in view.
                        scrollView.fullScroll(View.FOCUS_UP);
                        list_line_pageControl.setCount(adverts1.size());
                        list_line_pageText.setText(adverts1.get(0).getTitle());
                        mPullToRefreshView.setVisibility(View.VISIBLE);

                        // Builds one image view per advert. imageViews was cleared before this
                        // carousel request, so view i matches adverts1 entry i.
                        for (Advert advert : adverts1) {
                            SmartImageView image = new SmartImageView(
                                    getApplicationContext());
                            // 显示小图
                            String url = advert.getShowpic();
                            WebImage webImageSmall = new WebImage(url);
                            image.setImage(webImageSmall, defaultPic);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageViews.add(image);
                        }
                        list_line_pageControl.generatePageControl(0);
                        // A new adapter is set on every carousel load. The adapter reports its old
                        // pages as unchanged, so replacing it is what makes the new slides show.
                        viewPagerAdapter = new ViewPagerAdapter();
                        viewPagerAdapter.notifyDataSetChanged();
                        menu_for_scenic_vp.setAdapter(viewPagerAdapter);
                        menu_for_scenic_vp.setCurrentItem(0);
                        // Auto-advance is only worth running with two or more slides. The task is
                        // created at most once, because asyncTask is never reset to null. Later
                        // carousel reloads reuse the running task, and the changeVPItem flag turns
                        // its page changes on. onDestroy cancels it.
                        if (adverts1.size() > 1) {
                            changeVPItem = true;
                            if (asyncTask == null) {
                                asyncTask = new myAsyncTask();
                                asyncTask.execute();
                            }
                        }
                    } else {
                        viewpager_rl.setVisibility(View.GONE);
                    }
                } else {
                    viewpager_rl.setVisibility(View.GONE);
                }
                // Reached after both empty and non-empty carousels. pagenumber is whatever the
                // caller left, which is 1 after requestOnLine, the headline tap or a header
                // refresh.
                informations.clear();
                paramszxlist.put("title", "");
                paramszxlist.put("type", "3");
                paramszxlist.put("categoryid", "0");
                paramszxlist.put("pageNo", String.valueOf(pagenumber));
                paramszxlist.put("pageSize", pagesize);
                getData(paramszxlist, "informationList", handler, ZXLISTSUCCESS,
                        ZXLISTFAIL);
                break;

            case ZXLUNBOFAIL:

                break;

            case ZXLISTSUCCESS:
                // A header pull (deltaY above 20) replaces the list, so the old rows are removed
                // before the new page is drawn. Every other case appends below the rows already
                // present.
                if (PullToRefreshView.deltaY > 20) {
                    linlayout.removeAllViews();
                } else {
                    int deltaY = PullToRefreshView.deltaY;
                }
                if (informations.size() > 0) {
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    linlayout.setVisibility(View.VISIBLE);
                    // The informationstyle preference picks the row layout, defaulting to 1. 1
                    // uses addViewZXitem2, 2 uses addViewZXitem3, 3 uses addViewZXitem1, and any
                    // other stored value draws no rows.
                    int informationstyle = mPreferences.getInt("informationstyle",
                            1);

                    if (informationstyle == 1) {
                        addViewZXitem2(informations);
                    } else if (informationstyle == 2) {
                        addViewZXitem3(informations);
                    } else if (informationstyle == 3) {
                        addViewZXitem1(informations);
                    }

                    // Items shown so far are the full earlier pages plus this page. Example with
                    // pagesize 9: page 3 holding 4 items gives 2*9+4 = 22, and with a totalcount
                    // of 30 the footer hint appears because 8 items remain.
                    int currenttotal = (pagenumber - 1)
                            * Integer.parseInt(pagesize) + informations.size();
                    Utils.Log(TAG, "currenttotal = " + currenttotal
                            + "     totalcount = " + totalcount);
                    if (currenttotal < totalcount) {
                        // 启动拉取事件
                        pull_to_refresh_header.setVisibility(View.VISIBLE);
                    }
                    // Advanced only after a non-empty page, so the next footer pull asks for the
                    // following page.
                    pagenumber++;
                    hindFullLayout();
                } else {
                    // An empty first page shows an error message that includes the search text in
                    // search mode (type 1) and a generic message otherwise. An empty later page
                    // means the end was reached, and only a toast is shown.
                    if(informations.size() <= 0 && pagenumber ==1){
                        linlayout.setVisibility(View.GONE);
                        // 搜索和头条的提示不同
                        if(type==1)
                            showErrorMessage(String.format(getString(R.string.can_not_find_anything), getSearchEdt().getText().toString().trim()));
                        else
                            showErrorMessage(String.format(getString(R.string.have_no_anything)));
                    }
                    else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_all), Toast.LENGTH_LONG).show();
                }
                // deltaY is a static field on PullToRefreshView whose sign shows which pull
                // started this load: above 20 for the header, below -20 for the footer. Resetting
                // it to 0 means a later load not started by a pull closes neither indicator.
                if (PullToRefreshView.deltaY > 20)// 在header头部的时候
                {
                    mPullToRefreshView
                            .onHeaderRefreshComplete(strDatetime);
                } else if (PullToRefreshView.deltaY < -20)// 在footer头部的时候
                {
                    mPullToRefreshView.onFooterRefreshComplete();
                }
                PullToRefreshView.deltaY = 0;
                
                // firstIn equal to 1 marks the first entry. initView hid the search, go-home and
                // AppLog views, and they are shown here with animations only after the first list
                // has arrived. Setting firstIn to 0 makes this block run once.
                if(MainActivity.firstIn == 1){
                    //在此加载列表中数据完成后才能显示界面中的ui
                    menu_for_scenic_vp.startAnimation(AnimationUtils.loadAnimation(
                            DHotelApplication.getContext(),R.anim.horizontal_fadein_from_right));
                    linlayout.startAnimation(AnimationUtils.loadAnimation(
                            DHotelApplication.getContext(),R.anim.vertical_fadein_from_bottom));
                    
                    getSearchBtn().setVisibility(View.VISIBLE);
                    getSearchBtn().startAnimation(AnimationUtils.loadAnimation( 
                            DHotelApplication.getContext(),R.anim.vertical_fadein_from_bottom));
                    
                    getGoHomeBtn().setVisibility(View.VISIBLE);
                    getGoHomeBtn().startAnimation(AnimationUtils.loadAnimation( 
                            DHotelApplication.getContext(),R.anim.vertical_fadein_from_bottom));

                    
                    
                    getAppLog().setVisibility(View.VISIBLE);
                    getAppLog().startAnimation(AnimationUtils.loadAnimation( 
                            DHotelApplication.getContext(),R.anim.vertical_fadein_from_top));

                    MainActivity.firstIn = 0;
                }
                break;

            case ZXLISTFAIL:
                // A failed first page hides the list area, while a failed later page keeps the
                // rows already shown and only shows a toast. In both cases the pull indicator is
                // closed the same way as on success.
                if (pagenumber == 1) {
                    linlayout.setVisibility(View.GONE);
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.pull_to_refresh_error),
                            Toast.LENGTH_LONG).show();
                }
                if (PullToRefreshView.deltaY > 20)// 在header头部的时候
                {
                    mPullToRefreshView
                            .onHeaderRefreshComplete(strDatetime);
                } else if (PullToRefreshView.deltaY < -20)// 在footer头部的时候
                {
                    mPullToRefreshView.onFooterRefreshComplete();
                }
                PullToRefreshView.deltaY = 0;
                break;
            case ZXTYPESUCCESS:
                // The +1 counts the headline tab placed in front of the category tabs.
                mTopPageCount = informationTypes.size() + 1;
                // Any old category tabs were removed in requestOnLine through removeTypeView, so
                // this appends a fresh set.
                addViewForCategory();
                firsttitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on the headline tab does nothing while the search box has focus
                        // (isresponse false) or while the headline view is already active (id 0,
                        // type 3). After a search (type 1) it brings the headline view back.
                        if (isresponse && (id != 0 || type != 3)) {
                            Utils.Log(TAG, "点中头条");
                            // Resets to the headline state: page 1, the headline tab highlighted
                            // and every category tab dimmed, the carousel shown and emptied. Its
                            // success case then reloads the first list page.
                            showLoadingLayout();
                            title = getResources().getString(
                                    R.string.toutiao);
                            pull_to_refresh_header
                                    .setVisibility(View.GONE);
                            linlayout.removeAllViews();
                            pagenumber = 1;
                            firsttitle.setTextColor(getResources().getColor(
                                    R.color.cate_text_color));
                            id = 0;
                            type = 3;
                            for (int m = 1; m <= (informationTypes.size()); m++) {
                                TextView textView = (TextView) mLayout
                                        .getChildAt(m);
                                textView.setTextColor(getResources().getColor(
                                        R.color.cate_dark_text_color));
                            }
                            viewpager_rl.setVisibility(View.VISIBLE);
                            adverts.clear();
                            imageViews.clear();
                            // Detaches the old slides before the carousel is requested again.
                            // imageViews and adverts are emptied just above for the same reason.
                            menu_for_scenic_vp.removeAllViews();

                            getData(paramszxlunbo, "advList", handler,
                                    ZXLUNBOSUCCESS, ZXLUNBOFAIL);
                        }
                    }
                });
                // requestOnLine sets type to 3 before asking for categories, so a fresh load
                // selects the headline tab and requests the carousel. In any other mode, the tab
                // whose text equals title is highlighted and that list is reloaded from page 1,
                // with result sent as title.
                if (type == 3) {
                    firsttitle.setTextColor(getResources().getColor(
                            R.color.cate_text_color));
                    title = getResources().getString(
                            R.string.toutiao);
                    for (int i = 1; i <= (informationTypes.size()); i++) {
                        TextView textView = (TextView) mLayout
                                .getChildAt(i);
                        textView.setTextColor(getResources().getColor(
                                R.color.cate_dark_text_color));
                    }
                    viewpager_rl.setVisibility(View.VISIBLE);
                    adverts.clear();
                    imageViews.clear();
                    type = 3;
                    id = 0;
                    menu_for_scenic_vp.removeAllViews();

                    getData(paramszxlunbo, "advList", handler,
                            ZXLUNBOSUCCESS, ZXLUNBOFAIL);
                } else {
                    // Compares every child, including child 0, with title. A tab whose text equals
                    // title gets the active colour, and all others get the dimmed one.
                    for (int i = 0; i < mLayout.getChildCount(); i++) {
                        TextView mTextView = (TextView) mLayout.getChildAt(i);
                        if (mTextView.getText().toString().equals(title)) {
                            mTextView.setTextColor(getResources().getColor(
                                    R.color.cate_text_color));
                        } else {
                            mTextView
                                    .setTextColor(getResources().getColor(
                                            R.color.cate_dark_text_color));
                        }
                    }
                    informations.clear();
                    pagenumber = 1;
                    viewpager_rl.setVisibility(View.GONE);
                    paramszxlist.put("title", result);
                    paramszxlist.put("type", String.valueOf(type));
                    paramszxlist.put("categoryid", String.valueOf(id));
                    paramszxlist.put("pageNo", String.valueOf(pagenumber));
                    paramszxlist.put("pageSize", pagesize);
                    getData(paramszxlist, "informationList", handler,
                            ZXLISTSUCCESS, ZXLISTFAIL);
                }
                break;

            case ZXTYPEFAIL:
                // With no categories, the pull view stays hidden as initView left it, and no list
                // is requested.
                mPullToRefreshView.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }

        

        // Appends one tab, 106dp wide, per category after the children already in mLayout. Each
        // tab keeps its InformationType as the view tag, so the click handler reads the id and
        // name from the tapped view.
        private void addViewForCategory() {

            for (int i = 0; i < informationTypes.size(); i++) {
                final TextView tView = new TextView(InformationListActivity1.this);
                tView.setText(informationTypes.get(i).getCategoryname());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        Utils.dip2px(getApplicationContext(), 106f),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tView.setGravity(Gravity.CENTER);
                tView.setSingleLine();
                tView.setTextSize(15f);
                tView.setTag(informationTypes.get(i));
                mLayout.addView(tView, lp);
                tView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isresponse) {
                            InformationType info = (InformationType) tView
                                    .getTag();

                            // Tapping the category that is already active does nothing, unless a
                            // search (type 1) has replaced its list since. Any other category resets
                            // to page 1, hides the carousel and loads type 2 for that id.
                            if (id != info.getId() || type != 2) {
                                // The footer hint stays hidden until the new page shows that more
                                // items remain.
                                pull_to_refresh_header
                                        .setVisibility(View.GONE);
                                Utils.Log(TAG, tView.getText().toString());
                                showLoadingLayout();
                                linlayout.removeAllViews();
                                // 更新id
                                id = info.getId();
                                title = info.getCategoryname();
                                type = 2;

                                pagenumber = 1;
                                informations.clear();
                                viewpager_rl.setVisibility(View.GONE);
                                paramszxlist.put("title", "");
                                paramszxlist.put("type", "2");
                                paramszxlist.put("categoryid", String.valueOf(id));
                                paramszxlist.put("pageNo", String.valueOf(pagenumber));
                                paramszxlist.put("pageSize", pagesize);
                                getData(paramszxlist, "informationList", handler,
                                        ZXLISTSUCCESS, ZXLISTFAIL);

                                // Recolours by name: every tab whose text equals the tapped
                                // category's name gets the active colour, so two categories with
                                // the same name would both light up. The headline tab is always
                                // dimmed.
                                for (int m = 1; m <= (informationTypes.size()); m++) {
                                    TextView textView = (TextView) mLayout
                                            .getChildAt(m);
                                    InformationType type = (InformationType) tView
                                            .getTag();
                                    if (textView
                                            .getText()
                                            .toString()
                                            .equals(type.getCategoryname()
                                                    .toString())) {
                                        Utils.Log(TAG, "点击变色");
                                        textView.setTextColor(getResources()
                                                .getColor(R.color.cate_text_color));
                                    } else {
                                        textView.setTextColor(getResources()
                                                .getColor(R.color.cate_dark_text_color));
                                    }
                                    firsttitle
                                            .setTextColor(getResources()
                                                    .getColor(R.color.cate_dark_text_color));
                                }

                            }
                        }
                    }
                });
            }
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void initView() {
        super.initView();
        // On first entry, the search, AppLog and go-home views start hidden. ZXLISTSUCCESS reveals
        // them after the first list arrives.
        if(MainActivity.firstIn == 1){
            HideSearchButton();
            HideAppLog();
            HideGoHomeButton();
        }
        // Same preferences file whose informationstyle key chooses the row layout in
        // ZXLISTSUCCESS.
        mPreferences = getSharedPreferences("DHotelService",
                MODE_PRIVATE);
        gohome_btn =  (Button) findViewById(R.id.gohome_btn);
        gohome_btn.setBackgroundResource(R.drawable.news);
        hScrollView = (HorizontalScrollView) findViewById(R.id.imglist);
        mLayout = (LinearLayout) findViewById(R.id.img_container);
        menu_for_scenic_vp = (ViewPager) findViewById(R.id.menu_for_scenic_vp);
        viewpager_rl = (RelativeLayout) findViewById(R.id.viewpager_rl);
        viewpager_rl_out_o = (RelativeLayout) findViewById(R.id.viewpager_rl_out_o);
        list_line_pageControl = (PageControlView) findViewById(R.id.list_line_pageControl);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        list_line_pageText = (TextView) findViewById(R.id.list_line_pageText);
        linlayout = (LinearLayout) findViewById(R.id.linlayout);
        firsttitle = (TextView) findViewById(R.id.firsttitle);
        pull_to_refresh_header = (RelativeLayout) findViewById(R.id.foot_pull_to_refresh_header);
        // Both the footer hint and the pull view start hidden. They are shown only once data
        // arrives.
        pull_to_refresh_header.setVisibility(View.GONE);
        pull_to_load_text = (TextView) findViewById(R.id.pull_to_load_text);
        menu_for_scenic_vp.setOnPageChangeListener(this);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setVisibility(View.GONE);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Tapping the search field blocks other taps through isresponse and dims every tab,
        // because no tab is active while typing.
        getSearchEdt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isresponse = false;
                for (int m = 1; m <= (informationTypes.size()); m++) {
                    TextView textView = (TextView) mLayout.getChildAt(m);
                    textView.setTextColor(getResources().getColor(
                            R.color.cate_dark_text_color));
                }
                firsttitle.setTextColor(getResources().getColor(
                        R.color.cate_dark_text_color));
            }
        });
        getSearchEdt().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-up only, so one Enter press starts one search. Returning false lets
                // the field handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {// 回车键
                    Utils.Log(TAG, "OnKeyListener触发");
                    isresponse = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The trimmed text is URL-encoded as UTF-8 before it is sent, so a space
                    // becomes a plus sign. The search always starts at page 1 with categoryid 0
                    // and type 1.
                    result = getSearchEdt().getText().toString().trim();
                    informations.clear();
                    linlayout.removeAllViews();
                    viewpager_rl.setVisibility(View.GONE);
                    pull_to_refresh_header.setVisibility(View.GONE);
                    showLoadingLayout();
                    pagenumber = 1;
                    type = 1;
                    try {
                        result = URLEncoder.encode(result, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    paramstserachlist.put("title", result);
                    paramstserachlist.put("categoryid", "0");
                    paramstserachlist.put("type", "1");
                    paramstserachlist.put("pageNo", String.valueOf(pagenumber));
                    paramstserachlist.put("pageSize", pagesize);
                    getData(paramstserachlist, "informationList", handler,
                            ZXLISTSUCCESS, ZXLISTFAIL);
                }
                return false;
            }
        });
        // Screen size in pixels. At widths of 320 or less, both values are multiplied by the
        // density and rounded up. Example: 320 at density 1.5 becomes 480.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(dm);
        float density = dm.density;
        width = dm.widthPixels;
        height = dm.heightPixels;

        if (width <= 320) {
            width = (int) Math.ceil(width * density);
            height = (int) Math.ceil(height * density);
        }
        HideMapButton();
    }
    /**
     * Full reload chain: unless returning from a list-row detail page, it resets the tab scroll,
     * the search box, the tabs and paging to the headline state, then asks for the category list,
     * whose success case drives the rest.
     */
    protected void requestOnLine(){
    	super.requestOnLine();
    	if (shouldrefresh) {// 当前详情页直接返回，不用从新请求数据
    	    hScrollView.scrollTo(0, 0);
    	    hideSearchBox();
    	    removeTypeView();
    	    pagenumber = 1;// 下标从1开始
    	    type = 3;
    	    firsttitle.setTextColor(getResources().getColor(
    	            R.color.cate_text_color));
    	    informationTypes.clear();
    	    showLoadingLayout();
    	    linlayout.removeAllViews();
    	    Utils.Log(TAG, "子节点总数量 = " + mLayout.getChildCount());
    	    getData(paramstypelist, "infoTypeList", handler, ZXTYPESUCCESS, ZXTYPEFAIL);
    	}
    	// Set back on every call, so a skip caused by a detail return lasts for one call only.
    	shouldrefresh = true;
    }
    /**
     * Removes every tab except child 0. Example: with 5 children it removes 4, starting at index
     * 1. It does nothing when the layout is missing or empty.
     */
    private void removeTypeView() {
        if(mLayout == null || mLayout.getChildCount() == 0){
            return;
        }
        this.mLayout.removeViewsInLayout(1, this.mLayout.getChildCount()-1);
    }
    
    @Override
    protected void parseJson(JSONObject message, String status) {
        super.parseJson(message, status);
    
        if (status.equals("infoTypeList")) {
            if(message.has("infotypeList")){
                Utils.Log(TAG, message.toString());
                try {
                    JSONArray jarray = message.getJSONArray("infotypeList");
                    // An empty category array leaves informationTypes unchanged. requestOnLine has
                    // already cleared it before requesting.
                    if (jarray.length() > 0) {
                        informationTypes.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jo = (JSONObject) jarray.get(i);
                            InformationType bo = new InformationType(jo);
                            informationTypes.add(bo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (status.equals("advList")) {
            if(message.has("advList")){
                Utils.Log(TAG, message.toString());
                // Cleared as soon as the key is present, so an empty advList gives an empty
                // carousel, and ZXLUNBOSUCCESS then hides the carousel area.
                adverts.clear();
                try {
                    JSONArray jarray = message.getJSONArray("advList");
                    if (jarray.length() > 0) {
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jo = (JSONObject) jarray.get(i);
                            Advert advert = new Advert(jo);
                            adverts.add(advert);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (status.equals("informationList")) {
            if(message.has("informationList")){
                Utils.Log(TAG, message.toString());
                // Defaults to 0 when missing, so currenttotal is never below it and the footer
                // hint stays hidden.
                totalcount = message.optInt("totalcount", 0);
                try {
                    JSONArray jarray = message.getJSONArray("informationList");
                    if (jarray.length() > 0) {
                        // Appends to informations, which the caller cleared, so the list holds
                        // exactly this page.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jo = (JSONObject) jarray.get(i);
                            Information info = new Information(jo);
                            informations.add(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

    @Override
    public void ShowSearchBox() {
        super.ShowSearchBox();
        if (getSearchEdt().hasFocus()) {
            for (int m = 1; m <= (informationTypes.size()); m++) {
                TextView textView = (TextView) mLayout.getChildAt(m);
                textView.setTextColor(getResources().getColor(
                        R.color.cate_dark_text_color));
            }
            firsttitle.setTextColor(getResources().getColor(
                    R.color.cate_dark_text_color));
            isresponse = false;
        }

    }

    @Override
    public void hideSearchBox() {
        super.hideSearchBox();
        isresponse = true;
        for (int mm = 0; mm <= informationTypes.size(); mm++) {
            TextView textView = (TextView) mLayout
                    .getChildAt(mm);
            if (textView != null
                    && textView.getText().equals(title)) {
                textView.setTextColor(getResources().getColor(
                        R.color.cate_text_color));
            }
        }
    }

    /**
     * On finger lift, snaps the tab strip to whole 106dp steps, moving at most one step from
     * mTopCurrentPage in the scroll direction. Example at density 3 (318px per step): scrollX 400
     * on page 1 gives a diff of 82, so the page becomes 2 if that is in range, and the strip
     * scrolls to 636. It returns true only for the up event.
     */
    private View.OnTouchListener horizontalScrollViewListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int scrollX = hScrollView.getScrollX();
                int scrollBoundary = mTopCurrentPage
                        * Utils.dip2px(getApplicationContext(), 106f);
                int diff = scrollX - scrollBoundary;
                if (diff < 0 && mTopCurrentPage > 0) {
                    mTopCurrentPage--;
                    mTopBallIsScroll = true;
                } else if (diff > 0
                        && mTopCurrentPage < mTopPageCount - 1) {
                    mTopCurrentPage++;
                    mTopBallIsScroll = true;
                }
                int scrx = mTopCurrentPage
                        * Utils.dip2px(getApplicationContext(), 106f);
                hScrollView.smoothScrollTo(scrx, 0);
                if (mTopBallIsScroll) {
                    mTopBallIsScroll = false;
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Copies the advert's fields into finals for the listener. It uses startActivity rather than a
     * request code, so returning from a carousel detail does not trigger the skip-reload path that
     * list rows use.
     */
    private void bindAdvertClick(final Advert advert, int position) {
        final int infomationid = advert.getInfomationid();
        final String title = advert.getTitle();
        final String showpic = advert.getShowpic();
        imageViews.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isresponse) {
                    Utils.Log(TAG, "响应点击事件");
                    Intent intent = new Intent();
                    Utils.Log(TAG, String.valueOf(infomationid));
                    intent.putExtra("infomationid", infomationid);
                    intent.putExtra("title", title);
                    intent.putExtra("showpic", showpic);
                    intent.setClass(InformationListActivity1.this,
                            InformationDetailActivity.class);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Runs for user swipes and for setCurrentItem calls from the auto-advance task. Storing the
     * position in currentPos lets the task continue from the slide the user chose.
     */
    @Override
    public void onPageSelected(int position) {
        list_line_pageControl.generatePageControl(position);
        currentPos = position;
        list_line_pageText.setText(adverts1.get(currentPos).getTitle());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Closing the search box also sets isresponse back to true, so taps work
                        // again while the next page loads.
                        hideSearchBox();
                        informations.clear();
                        paramszxlist.put("title", "");
                        paramszxlist.put("pageNo", String.valueOf(pagenumber));
                        paramszxlist.put("pageSize", pagesize);
                        if (type == 3) {
                            paramszxlist.put("type", "3");
                            paramszxlist.put("categoryid", "0");
                            getData(paramszxlist, "informationList", handler,
                                    ZXLISTSUCCESS, ZXLISTFAIL);
                        } else if (type == 2) {
                            paramszxlist.put("type", "2");
                            paramszxlist.put("categoryid", String.valueOf(id));
                            getData(paramszxlist, "informationList", handler,
                                    ZXLISTSUCCESS, ZXLISTFAIL);
                        } else if (type == 0) {

                        } else if (type == 1) {
                            type = 1;
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    }
                }, 100);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        // Pattern gives month, day and time of day for the header's last-refresh
                        // text.
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "MM月dd日  HH:mm:ss");
                        Date curDate = new Date(System
                                .currentTimeMillis());// 获取当前时间
                        strDatetime = formatter.format(curDate);
                        // Every header pull restarts at page 1. In headline mode the carousel is
                        // reloaded first, and its success case then reloads page 1. Category mode
                        // reloads the list directly, and search mode only closes the header.
                        pagenumber = 1;
                        informations.clear();
                        if (type == 3) {
                            viewpager_rl.setVisibility(View.VISIBLE);
                            adverts.clear();
                            imageViews.clear();
                            menu_for_scenic_vp.removeAllViews();
                            getData(paramszxlunbo, "advList", handler,
                                    ZXLUNBOSUCCESS, ZXLUNBOFAIL);
                        } else if (type == 2) {
                            viewpager_rl.setVisibility(View.GONE);
                            paramszxlist.put("title", "");
                            paramszxlist.put("type", "2");
                            paramszxlist.put("categoryid", String.valueOf(id));
                            paramszxlist.put("pageNo", String.valueOf(pagenumber));
                            paramszxlist.put("pageSize", pagesize);
                            getData(paramszxlist, "informationList", handler,
                                    ZXLISTSUCCESS, ZXLISTFAIL);
                        } else if (type == 0) {

                        } else if (type == 1) {
                            type = 1;
                            mPullToRefreshView
                                    .onHeaderRefreshComplete(strDatetime);
                        }
                    }
                }, 100);

    }

    /**
     * Background loop that every 5 seconds moves currentPos to the next slide, wrapping to 0 after
     * the last one, and publishes it to the UI thread. Example with 3 slides: 1, 2, 0, 1.
     * cancel(true) in onDestroy interrupts the sleep, and the InterruptedException ends the loop.
     */
    private final class myAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Read once when the task starts. The task is only started after changeVPItem has
                // been set to true.
                if (changeVPItem) {

                    for (int i = 0; i < 1000000; i++) {
                        Thread.sleep(5000);
                        // adverts1 is read on every tick, so after a reload the wrap point follows
                        // the new slide count.
                        if (currentPos < adverts1.size() - 1) {
                            currentPos++;
                        } else {
                            currentPos = 0;
                        }
                        publishProgress(String.valueOf(currentPos));
                    }
                }
                return String.valueOf(currentPos);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Uses the currentPos field rather than the published value, so the page shown is the
            // latest position even if an update arrives late.
            if (changeVPItem) {
                menu_for_scenic_vp.setCurrentItem(currentPos);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Serves the prebuilt views in imageViews, with the page count taken from adverts1. Each slide
     * view is built once per carousel load, added to the pager when its page is created and
     * removed when it is destroyed.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (imageViews.size() > position) {
                ((ViewPager) container).removeView(imageViews.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return adverts1.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // No view is added for a position that has no entry in imageViews.
            if (imageViews.size() > position) {
                ((ViewPager) container).addView(imageViews.get(position));
                Advert advert = adverts1.get(position);
                bindAdvertClick(advert, position);
                return imageViews.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the slide views themselves, so an identity check matches a page to its
            // object.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * The default result keeps existing pages where they are on notifyDataSetChanged. New
         * slide sets take effect because ZXLUNBOSUCCESS installs a new adapter.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    /**
     * Card rows with a 10dp margin on the left, top and right of each card.
     */
    private void addViewZXitem1(List<Information> informations) {
        for (int i = 0; i < informations.size(); i++) {
            final Information information = informations.get(i);
            RelativeLayout relLayout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.zx_item1, null);
            ImageView zx_item1_topimg = (ImageView) relLayout
                    .findViewById(R.id.zx_item1_topimg);
            // 判断是否是置顶新闻1为置顶0为非置顶
            if (information.getHeadline() == 1) {
                zx_item1_topimg.setVisibility(View.VISIBLE);
            } else if (information.getHeadline() == 0) {
                zx_item1_topimg.setVisibility(View.GONE);
            }

            TextView zx_item1_title = (TextView) relLayout
                    .findViewById(R.id.zx_item1_title);
            TextView zx_item1_time = (TextView) relLayout
                    .findViewById(R.id.zx_item1_time);
            TextView zx_item1_content = (TextView) relLayout
                    .findViewById(R.id.zx_item1_content);
            SmartImageView zx_item1_img = (SmartImageView) relLayout
                    .findViewById(R.id.zx_item1_img);

            // 显示小图
            String url = information.getShowpic();
            WebImage webImageSmall = new WebImage(url);
            zx_item1_img.setImage(webImageSmall, defaultPic, 1);
            zx_item1_img.setScaleType(ImageView.ScaleType.FIT_XY);

            // Precondition: the modify time contains a space. Only the text before the first space
            // is shown, so "A B" displays as "A".
            int index = information.getModifytimeStr().indexOf(" ");
            String time = information.getModifytimeStr().substring(0, index);
            zx_item1_time.setText(time);
            zx_item1_title.setText(information.getTitle());
            zx_item1_content
                    .setText(Utils.Html2Text(information.getInfomemo()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int paddingpx = Utils.dip2px(getApplicationContext(), 10f);
            lp.setMargins(paddingpx, paddingpx, paddingpx, 0);
            relLayout.setLayoutParams(lp);
            linlayout.addView(relLayout);
            // Binds the tap that opens the detail page for this item.
            startDetailActivity(information, relLayout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止轮播自动翻页，其线程会结束
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSearchBox();
        getSearchBox().setVisibility(View.GONE);
        isresponse = true;
    }

    /**
     * Request code 100 lets onActivityResult recognise a return from this detail page and skip the
     * next reload, keeping the list and its scroll position.
     */
    private void startDetailActivity(final Information information,
            RelativeLayout relLayout) {
        final int infomationid = information.getId();
        final String title = information.getTitle();
        final String showpic = information.getShowpic();
        relLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isresponse) {
                    Intent intent = new Intent();
                    Utils.Log(TAG, String.valueOf(infomationid));
                    intent.putExtra("infomationid", infomationid);
                    intent.putExtra("title", title);
                    intent.putExtra("showpic", showpic);
                    intent.setClass(InformationListActivity1.this,
                            InformationDetailActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 100:// 从详情页返回到了当前列表页
            Utils.Log(TAG, "详情页返回当前列表页");
            shouldrefresh = false;
            break;

        default:
            break;
        }
    }

    /**
     * Plain rows without margins. The top marker and the text before the first space of the modify
     * time are handled as in addViewZXitem1.
     */
    private void addViewZXitem2(List<Information> informations) {
        for (int i = 0; i < informations.size(); i++) {
            final Information information = informations.get(i);
            RelativeLayout relLayout = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.zx_item2, null);
            ImageView zx_item2_topimg = (ImageView) relLayout
                    .findViewById(R.id.zx_item2_topimg);
            // 判断是否是置顶新闻
            if (information.getHeadline() == 1) {
                zx_item2_topimg.setVisibility(View.VISIBLE);
            } else if (information.getHeadline() == 0) {
                zx_item2_topimg.setVisibility(View.GONE);
            }

            TextView zx_item2_title = (TextView) relLayout
                    .findViewById(R.id.zx_item2_title);
            TextView zx_item2_time = (TextView) relLayout
                    .findViewById(R.id.zx_item2_time);
            TextView zx_item2_content = (TextView) relLayout
                    .findViewById(R.id.zx_item2_content);
            SmartImageView zx_item2_img = (SmartImageView) relLayout
                    .findViewById(R.id.zx_item2_img);

            // 显示小图
            String url = information.getShowpic();
            WebImage webImageSmall = new WebImage(url);
            zx_item2_img.setImage(webImageSmall, defaultPic, 1);
            zx_item2_img.setScaleType(ImageView.ScaleType.FIT_XY);

            int index = information.getModifytimeStr().indexOf(" ");
            String time = information.getModifytimeStr().substring(0, index);
            zx_item2_time.setText(time);
            zx_item2_title.setText(information.getTitle());
            zx_item2_content
                    .setText(Utils.Html2Text(information.getInfomemo()));
            linlayout.addView(relLayout);
            startDetailActivity(information, relLayout);
        }
    }

    /**
     * Lays items out in groups of three. Items with i%3 of 0 and 1 share a horizontal row as
     * half-width cards split by a vertical line, and i%3 of 2 is a full-width row. Each half card
     * is (screen width - 20dp)/2. Example: 1080px at density 3 gives (1080-60)/2 = 510px.
     */
    private void addViewZXitem3(List<Information> informations) {
        int j = 0;
        for (int i = 0; i < informations.size(); i++) {
            Information information = informations.get(i);
            WindowManager wm = this.getWindowManager();
            Display disp = wm.getDefaultDisplay();
            int dispwidth = disp.getWidth();
            int zx_item3_style2width = (dispwidth - Utils.dip2px(
                    getApplicationContext(), 20f)) / 2;
            int margins = Utils.dip2px(getApplicationContext(), 10f);
            // 每两个风格二的item新建一行布局
            if (j % 2 == 0) {
                linlayoutindex = new LinearLayout(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                linlayoutindex.setLayoutParams(lp);
                linlayoutindex.setOrientation(LinearLayout.HORIZONTAL);
            }
            // 添加风格二的第一个item
            if (i % 3 == 0) {
                addView(information, linlayoutindex, zx_item3_style2width, 10, 0);
                ImageView dlimg = new ImageView(getApplicationContext());
                dlimg.setBackgroundResource(R.drawable.vertical_line);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                dlimg.setLayoutParams(lp);
                linlayoutindex.addView(dlimg);
                j++;
            }
            // 添加风格二的第二个item
            if (i % 3 == 1) {
                addView(information, linlayoutindex, zx_item3_style2width, 0, 10);
                j++;
            }
            // 判断最外层和最里层布局是否应该加载到父布局中
            if (i % 3 == 0) {
                if (i + 1 == informations.size()) {
                    linlayout.addView(linlayoutindex);
                }
            } else if (i % 3 == 1) {
                linlayout.addView(linlayoutindex);
                // 加载分割线
                ImageView dlimg = new ImageView(getApplicationContext());
                dlimg.setBackgroundResource(R.drawable.divider_line);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margins, 0, margins, 0);
                dlimg.setLayoutParams(lp);
                linlayout.addView(dlimg);
            }
            // 添加风格一的item
            if (i % 3 == 2) {
                // Full-width row followed by its own divider. Only this style and the half cards
                // from addView bind a detail tap.
                RelativeLayout relLayout = (RelativeLayout) getLayoutInflater()
                        .inflate(R.layout.zx_item3_style1, null);
                TextView zx_item3_style1_title = (TextView) relLayout
                        .findViewById(R.id.zx_item3_style1_title);
                TextView zx_item3_style1_content = (TextView) relLayout
                        .findViewById(R.id.zx_item3_style1_content);
                TextView zx_item3_style1_time = (TextView) relLayout
                        .findViewById(R.id.zx_item3_style1_time);
                ImageView zx_item3_style1_img = (ImageView) relLayout
                        .findViewById(R.id.zx_item3_style1_img);

                zx_item3_style1_title.setText(information.getTitle());
                zx_item3_style1_content.setText(Utils.Html2Text(information
                        .getInfomemo()));
                int index = information.getModifytimeStr().indexOf(" ");
                String time = information.getModifytimeStr().substring(0, index);
                zx_item3_style1_time.setText(time);
                if (information.getHeadline() == 1) {
                    zx_item3_style1_img.setVisibility(View.VISIBLE);
                } else if (information.getHeadline() == 0) {
                    zx_item3_style1_img.setVisibility(View.GONE);
                }
                linlayout.addView(relLayout);
                ImageView dlimg = new ImageView(getApplicationContext());
                dlimg.setBackgroundResource(R.drawable.divider_line);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margins, 0, margins, 0);
                dlimg.setLayoutParams(lp);
                linlayout.addView(dlimg);
                startDetailActivity(information, relLayout);
            }
        }
    }

    /**
     * Half-width card with a fixed 90dp height. leftpadding and rigthpadding are margins in dp,
     * and the callers give 10 only on the outer side of each card.
     */
    private void addView(Information information, LinearLayout linlayoutindex,
            int zx_item3_style2width, int leftpadding, int rigthpadding) {
        RelativeLayout relLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.zx_item3_style2, null);
        TextView zx_item3_style2_title = (TextView) relLayout
                .findViewById(R.id.zx_item3_style2_title);
        TextView zx_item3_style2_content = (TextView) relLayout
                .findViewById(R.id.zx_item3_style2_content);
        TextView zx_item3_style2_time = (TextView) relLayout
                .findViewById(R.id.zx_item3_style2_time);
        ImageView zx_item3_style2_img = (ImageView) relLayout
                .findViewById(R.id.zx_item3_style2_img);

        zx_item3_style2_title.setText(information.getTitle());
        zx_item3_style2_content.setText(Utils.Html2Text(information
                .getInfomemo()));
        int index = information.getModifytimeStr().indexOf(" ");
        String time = information.getModifytimeStr().substring(0, index);
        zx_item3_style2_time.setText(time);
        if (information.getHeadline() == 1) {
            zx_item3_style2_img.setVisibility(View.VISIBLE);
        } else if (information.getHeadline() == 0) {
            zx_item3_style2_img.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(zx_item3_style2width,
                Utils.dip2px(getApplicationContext(), 90f));
        lp.setMargins(Utils.dip2px(getApplicationContext(), leftpadding), 0,
                Utils.dip2px(getApplicationContext(), rigthpadding), 0);
        relLayout.setLayoutParams(lp);
        linlayoutindex.addView(relLayout);
        startDetailActivity(information, relLayout);
    }

    @Override
    protected void makeNewVisible() {
        // Shows the view from getNewIView only when one exists.
        if (getNewIView() != null){
            getNewIView().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView. The layout is set before
        // super.onCreate runs, so it is in place for whatever the base class's onCreate does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.zx_tab_activity);
        super.onCreate(savedInstanceState);
    }
    
}
