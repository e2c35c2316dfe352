/*
 * Runs a four-page introduction for the signed-in user and returns a chosen display theme to the
 * caller. onCreate inflates four pages from one shared layout. The first page shows the user's
 * avatar, name and note history plus a share toggle, and the last page offers a black or white
 * theme choice. All four pages are handed to a small fixed-list pager adapter. The bottom button
 * walks forward one page at a time; on the last page it may share, then sets the result and
 * finishes. The send and showTheme fields are set by click handlers and read only when that final
 * button press ends the activity.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.picasso.Picasso;
import com.vellefen.core.BaseActivity;
import com.vellefen.core.utils.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.Utils;
import com.vellefen.plus.model.WPUser;
import com.vellefen.plus.manager.ThirdShareManager;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.plus.system.StaticCache;
import com.vellefen.plus.ui.widget.PointsView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity implements ViewPager.OnPageChangeListener{


    private Picasso picasso;
    private WPUser mUser;
    private List<LinearLayout> mViews;
    private PointsView mPointsView;
    private ViewPager mViewPager;
    private TextView mNextButton;
    private TextView mShareSina;
    /**
     * Starts true to match share_sina being selected in onCreate; the first page's toggle flips
     * it, and the last-page button reads it to decide whether to share.
     */
    private boolean send = true;
    /**
     * Must equal the number of views added to mViews, because it sets the dot count and decides
     * which page counts as last (index pagercount - 1, so 3).
     */
    private int pagercount = 4;
    /**
     * Returned as the "showTheme" extra; the white option sets 1 (this default) and the black
     * option sets 0.
     */
    private int showTheme = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated layout picks up the transparent style.
        setTheme(R.style.Transparent);
        setContentView(R.layout.activity_intro);

        // Requires a current account with a user; if either is null, this line throws and the
        // activity never shows.
        mUser = AccountStore.getInstance().getCurrentAccount(this).getUser();
        picasso = Picasso.with(this);
        mViews = new ArrayList<>();
        mViewPager = (ViewPager)findViewById(R.id.introduction_activity_viewpager);

        // Turns off the edge glow when dragging past the first or last page.
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPointsView = (PointsView)findViewById(R.id.introduction_activity_points);
        mNextButton = (TextView)findViewById(R.id.bottom_text);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on index 2, setCurrentItem(3) is called, 3 equals pagercount - 1, so
                // the label becomes the send text. onPageSelected sets the same label after a
                // swipe.
                if(mViewPager.getCurrentItem() != pagercount -1){
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    if(mViewPager.getCurrentItem()  == pagercount -1){
                        mNextButton.setText(getResources().getString(R.string.intro_send));
                    }else{
                        mNextButton.setText(getResources().getString(R.string.intro_next));
                    }
                }else{
                    // Last page: shares only if the toggle is still on, then ends the activity
                    // either way.
                    if(send){
                        shareToSina();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("showTheme", showTheme);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    // Called after finish so the custom grow and shrink animations replace the
                    // default exit transition.
                    overridePendingTransition(R.anim.image_grow, R.anim.image_shrink);
                }
            }
        });

        LinearLayout itemOne = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.itro_item_layout, null);
        ImageView avatarImage = (ImageView) itemOne.findViewById(R.id.avatar_image);
        // The cast requires avatar_image to sit inside a LinearLayout in itro_item_layout; the
        // avatar is resized to 60dp square only on this first page.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarImage.getLayoutParams();
        layoutParams.width = Utils.dpToPix(60);
        layoutParams.height = Utils.dpToPix(60);
        avatarImage.setLayoutParams(layoutParams);
        // Shows the large default avatar while loading and on failure, rounds its corners, and
        // loads the URL the user gives for index 0.
        Ion.with(avatarImage)
                .placeholder(StaticCache.mAvatarLarge)
                .error(StaticCache.mAvatarLarge)
                .transform(StaticCache.mRoundCornerTransformation)
                .smartSize(true)
                .load(mUser.adapterNoteUrl(0));
        // New users always get both content lines, formatted with the parsed creation time and the
        // note count.
        if(mUser.isNewUser()){
            ((TextView)itemOne.findViewById(R.id.name)).setText(mUser.getName() + "," + getResources().getString(R.string.intro_name_one_new));
            ((TextView)itemOne.findViewById(R.id.intro_content_1)).setText(String.format(getResources().getString(R.string.intro_content_one_1_newuser), Utils.parseMoment(mUser.getCreatedAt()), mUser.getNoteCount()));
            ((TextView)itemOne.findViewById(R.id.intro_content_2)).setText(getResources().getString(R.string.intro_content_one_2_newuser));
        }else{
            ((TextView)itemOne.findViewById(R.id.name)).setText(mUser.getName() + "," + getResources().getString(R.string.intro_name_one));
            // An existing user with no notes gets the first content line hidden, so no zero-count
            // sentence appears.
            if(mUser.getNoteCount() == 0){
                ((TextView)itemOne.findViewById(R.id.intro_content_1)).setVisibility(View.GONE);
            }else{
                ((TextView)itemOne.findViewById(R.id.intro_content_1)).setText(String.format(getResources().getString(R.string.intro_content_one_1), Utils.parseMoment(mUser.getCreatedAt()), mUser.getNoteCount()));
            }
            ((TextView)itemOne.findViewById(R.id.intro_content_2)).setText(getResources().getString(R.string.intro_content_one_2));
        }
        // The name is written into user_name even though that view stays hidden; the visible name
        // is on the name view above.
        TextView userNameView = (TextView) itemOne.findViewById(R.id.user_name);
        userNameView.setVisibility(View.GONE);
        userNameView.setText(mUser.getName());
        mShareSina = (TextView) itemOne.findViewById(R.id.share_sina);
        mShareSina.setVisibility(View.VISIBLE);
        // Starts selected so sharing is on by default, in step with send.
        mShareSina.setSelected(true);

        mShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the view's selected state and send in step; each tap flips both.
                if(mShareSina.isSelected()){
                    mShareSina.setSelected(false);
                    send = false;
                }else{
                    mShareSina.setSelected(true);
                    send = true;
                }
            }
        });

        // Pages two to four reuse the same layout with fixed strings and a fixed icon set as the
        // avatar background.
        LinearLayout itemTwo = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.itro_item_layout, null);
        ((TextView)itemTwo.findViewById(R.id.name)).setText(getResources().getString(R.string.intro_name_two));
        ((TextView)itemTwo.findViewById(R.id.intro_content_1)).setText(getResources().getString(R.string.intro_content_two_1));
        ((TextView)itemTwo.findViewById(R.id.intro_content_2)).setText(getResources().getString(R.string.intro_content_two_2));
        ((ImageView)itemTwo.findViewById(R.id.avatar_image)).setBackgroundDrawable(getResources().getDrawable(R.drawable.wp_nf_icon_2));

        LinearLayout itemThree = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.itro_item_layout, null);
        ((TextView)itemThree.findViewById(R.id.name)).setText(getResources().getString(R.string.intro_name_three));
        ((TextView)itemThree.findViewById(R.id.intro_content_1)).setText(getResources().getString(R.string.intro_content_three_1));
        ((TextView)itemThree.findViewById(R.id.intro_content_2)).setText(getResources().getString(R.string.intro_content_three_2));
        ((ImageView)itemThree.findViewById(R.id.avatar_image)).setBackgroundDrawable(getResources().getDrawable(R.drawable.wp_nf_icon_3));

        LinearLayout itemFour = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.itro_item_layout, null);
        ((TextView)itemFour.findViewById(R.id.name)).setText(getResources().getString(R.string.intro_name_four));
        ((TextView)itemFour.findViewById(R.id.intro_content_1)).setText(getResources().getString(R.string.intro_content_four));
        ((TextView)itemFour.findViewById(R.id.intro_content_2)).setVisibility(View.GONE);
        ((ImageView)itemFour.findViewById(R.id.avatar_image)).setBackgroundDrawable(getResources().getDrawable(R.drawable.wp_nf_icon_4));

        ((LinearLayout)itemFour.findViewById(R.id.theme_change_layout)).setVisibility(View.VISIBLE);
        // Declared final so both theme listeners below can show one check icon and hide the other.
        final ImageView blackIcon = (ImageView) itemFour.findViewById(R.id.black_select_icon);
        final ImageView whiteIcon = (ImageView) itemFour.findViewById(R.id.white_select_icon);

        RelativeLayout blackLayout = (RelativeLayout) itemFour.findViewById(R.id.black_layout);
        blackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackIcon.setVisibility(View.VISIBLE);
                whiteIcon.setVisibility(View.GONE);
                // Only the field changes here; the theme takes effect when the caller reads the
                // returned extra.
                showTheme = 0;
            }
        });


        RelativeLayout whiteLayout = (RelativeLayout) itemFour.findViewById(R.id.white_layout);
        whiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackIcon.setVisibility(View.GONE);
                whiteIcon.setVisibility(View.VISIBLE);
                showTheme = 1;

            }
        });



        // Insertion order is page order: index 0 is the user page and index 3 is the theme page.
        mViews.add(itemOne);
        mViews.add(itemTwo);
        mViews.add(itemThree);
        mViews.add(itemFour);

        ViewPagerAdapter adapter = new ViewPagerAdapter();
        adapter.setViews(mViews);

        mViewPager.setAdapter(adapter);

        mViewPager.setOnPageChangeListener(this);
        mPointsView.setSelectedRes(R.drawable.wp_intro_page_on, R.drawable.wp_intro_page_off);
        // Builds one dot per page; onPageSelected moves the highlight.
        mPointsView.stuffContainer(pagercount);
    }

    // Copies the bundled share image to the app directory, then posts it with the intro text
    private void shareToSina(){
        String url = "http://app.example/jump";
        String content = "喜欢发好图的人，品味都不坏吧，我去@PicApp 了。获得豌豆荚设计奖的最美图片社区应用，希望遇到你！ 猛击链接来找我～" + url;
        InputStream is = null;
        FileOutputStream fos = null;
        String imagePath = Utils.getPlusDir() + "weibo.jpg";
        // On an I/O error the stack trace is printed and the method returns without sharing;
        // finally still closes both streams.
        try {
            is = getAssets().open("wp_weibo_share.jpg");
            fos = new FileOutputStream(new File(imagePath));
            FileUtil.StreamUtil.copy(is, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            FileUtil.StreamUtil.close(is);
            FileUtil.StreamUtil.close(fos);
        }
        // The last two arguments are passed as empty strings.
        ThirdShareManager.getInstance().share2Sina(content, imagePath,"","");
    }



    /**
     * Left empty because all views and listeners are set up in onCreate.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initResourceAndColor() {

    }

    /**
     * Does not call super, so the back key does nothing and the last-page button is the only way
     * out.
     */
    @Override
    public void onBackPressed(){
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs for both swipes and button presses, keeping the dots and the button label matched
        // to the page.
        mPointsView.setCurrentPoint(position);
        if(mViewPager.getCurrentItem()  == pagercount -1){
            mNextButton.setText(getResources().getString(R.string.intro_send));
        }else{
            mNextButton.setText(getResources().getString(R.string.intro_next));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves a fixed list of prebuilt pages; it keeps the list reference passed to setViews rather
     * than a copy.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<LinearLayout> views;

        public ViewPagerAdapter() {
            super();
        }

        public void setViews(List<LinearLayout> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,	Object object) {
            // Skips removal when no list is set or the position is out of range.
            if (views != null && views.size() > position) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (views != null && views.size() > position) {
                ((ViewPager) container).addView(views.get(position));
                // Returns the page itself as the key, which is why isViewFromObject can compare by
                // identity.
                return views.get(position);
            }
            // Returns null only if setViews was never called or the position is past the list.
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Reports zero pages until setViews gives a list.
            return views != null ? views.size() : 0;
        }
    }
}
