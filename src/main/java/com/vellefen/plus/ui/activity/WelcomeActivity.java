/*
 * Shows the sign-in choice screen behind a grid of randomly picked bundled photos, or skips
 * straight past it when a returning user id is stored. onCreate makes that choice: with a stored
 * id and no new-user flag it forwards to IntroductoryActivity or IndexActivity and finishes;
 * otherwise it shuffles imagePath and wires the buttons. The photo grid is built only after the
 * first global layout pass, when the shadow view is moved to start two rows down and setImageBg
 * adds the tiles in rows of three. The static mNeedAnimation, set by show, is read by onCreate and
 * onKeyDown to pick the slide-down exit. Clicks set FINISH_CODE as the result and open SSO, login
 * or registration; onActivityResult may show a timed progress dialog.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellefen.lightroom.service.WLPresetFilterStore;
import com.vellefen.plus.R;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CONSTANT;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set as the result on every click in onClick, before any branch; -1 is the same value as
	 * Activity.RESULT_OK.
	 */
	public static final int FINISH_CODE = -1;
	
	/**
	 * Number of tiles setImageBg places and number of leading slots buildDisplsyImage fills by
	 * swapping; 15 tiles in rows of three give five rows.
	 */
	public static final int DISPLAY_IMAGE_COUNT = 15;
	
	TextView mLoginLayout, mRegistLayout, mSinaLoginLayout;
	
	ImageView mLoginImg, mRegistImg, mSinaLoginImg;
	
	TextView mBottomShadow;
	
	RelativeLayout welcomeImageLayout;
	
	LayoutInflater mInflater;
	
	/**
	 * Side of a square tile in pixels: the screen width minus two 1dp gaps, split three ways, e.g.
	 * width 1080 and a 6px gap total gives (1080 - 6) / 3 = 358. It reads
	 * VellefenPlusApplication.screenWidth once, when the class is initialised, so a later change
	 * to that value is not picked up.
	 */
	private static final int IMAGE_WIDTH = (VellefenPlusApplication.screenWidth -
			CommonUtil.dpToPixels(2)) / 3;
	
	/**
	 * Gap between tiles: the left margin of columns 1 and 2 and the bottom margin of every tile in
	 * setImageBg.
	 */
	private static final int MARGIN = CommonUtil.dpToPixels(1);
	
	/**
	 * Static so show can set it before the new instance exists; it keeps its value for later
	 * instances until show runs again, and showNewUser leaves it untouched.
	 */
	private static boolean mNeedAnimation = false;
	
	/**
	 * onGlobalLayout can fire on every layout pass; this flag makes the shadow move and tile
	 * creation happen once per instance.
	 */
	private boolean layoutFinish =false;
	
	int imageSize;
	
	ProgressDialog pd;
	
	/**
	 * Asset file names read under "welcomeimage/"; buildDisplsyImage reorders this per-instance
	 * array in place, so only its first DISPLAY_IMAGE_COUNT entries are shown.
	 */
	String[] imagePath ={
			"0f0b9759a461e5346e60c0b24884d0a2_2842677459995560005_1365387523_164556_593x593-square_208.jpeg",
			"0f0c8e73b4898542052fbd5ee9e8f014_1676271520381661304_1366260674_168003_1136x757-square_208.jpeg", 
			"2b73081aabce08b0e77661460fd8d7d7_2495110676940308615_1366474923_49445_612x612-square_208.jpeg", "2cf6933701a44debed5727b16fb13312_2675520791401896108_1358596219_306609_1136x1136-square_208.jpeg",
			"2ebc1bcbcbe97067d305223385a0cbcb_2789002047653784467_1357699223_56959_426x640-square_208.jpeg", "3b6ff072f949d582a61c2e25a755a699_3614478472877932798_1341477717_256760_859x1440-square_208.jpeg",
			"3d27b570e44b76ac7e6e3edd745dbe7f_2354388546509174240_1365521966_103052_800x579-square_208.jpeg", "4f59e11fdcd3c01b8aeed4afe9060149_1906088870556641648_1366555397_399344_848x1136-square_208.jpeg",
			"5fc73e185aec991814e72fe8093dc546_4267182101801109725_1366550583_84765_756x756-square_208.jpeg", "6addc557aac1587f7ec65132e3f344ac_3164076611241919419_1364884356_175903_1136x757-square_208.jpeg",
			"6f45982d710434165b79f624d96ab60e_895919930660430419_1333120461_506314_1270x1270-square_208.jpeg", "7ac8c4c62a9e45fb66ce1ce0448c55f6_1322699243757753566_1333761701_301093_1067x1067-square_208.jpeg",
			"7ae9cc8cca41ec2fb290328a1fb03096_1510036462106647357_1366629173_310848_800x800-square_208.jpeg", "7d73b45b5f746899d547ad3c9ff08a3b_2669033097945953510_1341575227_668767_1131x1131-square_208.jpeg",
			"8bb73b82e49159b0d440c72422b77a76_4196571425130498513_1350261640_132213_1200x797-square_208.jpeg", "8d85e4a6930622dc5807500c5245bef1_1196436033811128402_1345001128_106489_960x635-square_208.jpeg",
			"9b964aabd4a8adab422d494ccac327b9_4096581029679526045_1366380143_329796_1136x852-square_208.jpeg", "9c12ef61729b901884079325d5f32fc7_1564991538016845674_1366535642_165085_852x1136-square_208.jpeg",
			"9f54746062ea25905a0cff55dfadb3f9_2669033097945953510_1349705957_214610_1200x799-square_208.jpeg", "26a80e37ad68b6bcd892e9307ef98938_184601309899255093_1365737555_139307_1136x639-square_208.jpeg",
			"26ff2bb937249450e0e9306ec7dfb1d5_266198051308238668_1363340487_298225_852x1136-square_208.jpeg", "29da92f25f45253623d7e6135f5a8ad2_1535303548846642364_1365148372_71975_900x600-square_208.jpeg",
			"35cc3a79b1200319e6714c00e18634f7_3123722099609332392_1365676331_269234_1136x754-square_208.jpeg", "37a0145e083548ba6b18390a2567ceb7_2905665283275057192_1365048649_90696_640x421-square_208.jpeg",
			"38b147f1bd430d7e363adf81eee2e176_2108355164231265391_1359547650_45317_573x573-square_208.jpeg", "43fc207ec778b0dd7898a08a4875fcc9_4248041809311975931_1336405375_190549_700x933-square_208.jpeg",
			"56fe028378aa556079e30e16c0c41b4e_776383776721947710_1365216245_180910_639x1136-square_208.jpeg", "57c857db46fa723c5254beb45feb26af_2202366606299123151_1360390424_64509_640x640-square_208.jpeg",
			"59beba82256c094e877e2b0de6d067ee_1458992168470070214_1365668611_457198_1117x1136-square_208.jpeg", "77d77f44b73305d5bff7039cdba052bf_1527889884627548359_1365941811_228967_1136x1136-square_208.jpeg",
			"84fd9511e20fd0d1625becad520212a4_1676271520381661304_1366347948_151787_1136x757-square_208.jpeg", "92c74b26a347f2618c56ce348e051398_82216029275245438_1366538985_316371_1136x1136-square_208.jpeg",
			"0254c701c7664cf5d6bb2808f6b8e854_1196436033811128402_1350452051_66276_737x491-square_208.jpeg", "302e38cb3b788107a289e9c61bcc291d_1322699243757753566_1333965517_320485_1249x1249-square_208.jpeg",
			"675f1412f54b6a35a58a2012642f2c17_2669033097945953510_1366331049_57615_757x757-square_208.jpeg", "1945f709a16b39df709d16e9ac4ea806_877164927282757417_1364847828_150001_1136x757-square_208.jpeg",
			"5180a8431e2526235de5635e9700d4ef_790894974407517218_1358413368_126227_1136x662-square_208.jpeg", "5834b091135d319b7e639fcf9f219d2c_3870753126516947788_1366681891_185089_757x1136-square_208.jpeg",
			"61125e2820dd532cb3286555e33fb848_3689434731470671878_1366385553_187126_1008x667-square_208.jpeg", "080123e7db09791e1d55fe06b3993d47_2757807946590301823_1334784041_160216_961x1440-square_208.jpeg",
			"92993c1d469fc40c69570162190d1091_2565589362798889125_1365401158_241713_1136x757-square_208.jpeg", "681216ba995d9c70eb324145781dd5b6_1322699243757753566_1341667928_204187_855x855-square_208.jpeg",
			"585172736003f5f1fe3ee68ec54cd3a2_1322699243757753566_1335578260_438553_1280x1280-square_208.jpeg", "a71f9ed6e041d1d85e80935ac486891e_772789216582489986_1366456550_102095_800x533-square_208.jpeg",
			"a882475da6e3cc4fca5de57f9c407ce9_2044303189215040532_1366196003_120382_539x800-square_208.jpeg", "aa52afd7e74abe9d6e1d99ce81bc30c9_1798131931468069117_1366297938_88130_640x640-square_208.jpeg",
			"b01d37dfa17ceec8debd41991196d1e5_895919930660430419_1333124669_490357_1280x1280-square_208.jpeg", "b2fe28a38db3eec1c97886c6eec38f50_2074785061574052502_1364389249_336006_1136x753-square_208.jpeg",
			"ba93eff92ea3845d27805f8abcb1ff83_2047942619189750495_1362325255_158846_640x848-square_208.jpeg", "bfa01de04656a876cba6067a80ef2a03_2466241882312670007_1364870942_257233_1136x757-square_208.jpeg",
			"c23a7cf15c715d5549a6dfd710809331_3923712565009794086_1365489110_218908_960x960-square_208.jpeg", "c468cd83fe995e82c403adfba1f6a7b9_2745997947247387975_1357534514_669289_1136x1136-square_208.jpeg",
			"c919129dbeaa081b87fcdb90c168864c_2757807946590301823_1359107333_579023_1136x1136-square_208.jpeg", "d2bf83a0588d1f63241f6894e1406229_2564337154281082414_1357975207_130993_1024x683-square_208.jpeg",
			"d23c348b6288c7c6f0b31db9c5d54be5_546708969678008213_1365313526_110587_1136x753-square_208.jpeg", "d46bd8d4d4bdf0a7d0c7697b60802a07_2823058719893088100_1331275294_146734_1440x960-square_208.jpeg",
			"d308b902b3ffc3dd62158fede96012ce_1165244141460635508_1366647119_53175_800x532-square_208.jpeg", "d473e8a789b051b69de9d510805f123e_2564337154281082414_1366067941_217963_1024x684-square_208.jpeg",
			"db7b67b600343fc038abcef3e7fe85e9_3298354071433963825_1357912761_92567_640x960-square_208.jpeg", "dd2d0c7ea6c7bb25b5bacfab0c7b2685_2469436830397044585_1365645356_276578_1136x1136-square_208.jpeg",
			"ded8017aeafb533d604ed5933e66d4df_1314990431813154935_1364515619_37080_500x333-square_208.jpeg", "deecb310aefb31ac02c4b5e96494f4c9_2675520791401896108_1366643444_59339_960x548-square_208.jpeg",
			"e9c254e992aa758bb7a83d05a27b25c2_1669149116604107733_1352041270_65732_750x500-square_208.jpeg", "e652bc6d967c3f2dc8e8e63689d2cc96_1368255274893189263_1366165477_371328_1136x1136-square_208.jpeg",
			"e7327f664d96d63c5ec39af5b11560de_877164927282757417_1366439268_334027_1136x757-square_208.jpeg", "ec8d4ce441e7b8d09e8f8136a1c846fb_3990088498781073444_1366424646_205119_1136x1136-square_208.jpeg",
			"ecb78c504f3b2837a1dfa73c04a8c109_1541210173891820286_1350887788_265705_668x1000-square_208.jpeg", "ed6a9a536bca736802b72ef9d6d217b8_2325508769136538541_1365689976_278908_1136x1136-square_208.jpeg",
			"ed51229ab67258d20f363e4ef469feec_2757807946590301823_1330583371_630256_1075x1440-square_208.jpeg", "f58f7f331a649e37a5711e34bd7dd715_2757807946590301823_1330623054_282067_960x1440-square_208.jpeg",
			"fc56ec29cac5760e280a9b1fe509c5bc_3441078103096381156_1341492509_206367_960x1440-square_208.jpeg", "ffc730220cf94429da55c484c7b3c186_3164076611241919419_1365223187_190304_852x1136-square_208.jpeg",};
	
	/**
	 * Taken from the "is_new_user" extra in onCreate; true keeps this screen open even when a last
	 * user id is stored.
	 */
	boolean isNewUser = false;

	/**
	 * Stores the animation flag in the static field first, because onCreate and onKeyDown of the
	 * started instance read it; when true, the new screen slides up from the bottom while the
	 * caller stays in place.
	 */
	public static void show(BaseActivity activity, boolean needAniamtion){
		mNeedAnimation = needAniamtion; 
		Intent intent = new Intent(activity, WelcomeActivity.class);
		activity.startActivity(intent);
		if(mNeedAnimation){
			activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.keep_enter);
        }
	}
	/** 显示welcome页面，并将 isNewUser 带入 */
	public static void showNewUser(BaseActivity activity,boolean isNewuser) {
		// Passes the new-user flag as an extra; mNeedAnimation keeps whatever value the last show
		// call gave it.
		Intent intent = new Intent(activity, WelcomeActivity.class);
		intent.putExtra("is_new_user", isNewuser);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debugLog(this, "onCreate", "--VellefenPlusApplication.screen=="+VellefenPlusApplication.screen+
				"--VellefenPlusApplication.density==" +VellefenPlusApplication.density);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.welcome);

		// A missing extra reads as false, so a plain show launch takes the auto-forward path
		// whenever a user id is stored.
		isNewUser = getIntent().getBooleanExtra("is_new_user", false);

        String userId = AccountsManager.getInstance().getLastLoginUserId();
        // Auto-forward needs both: not flagged new, and a stored id that TextUtils.isEmpty rejects
        // neither as null nor as zero-length.
        if (!isNewUser && !TextUtils.isEmpty(userId)) {
            // The "show_introductory" parameter picks the introductory screen; otherwise
            // IndexActivity is opened directly with the stored id.
            if (CommonUtil.getUpdaDateParam("show_introductory")) {
                IntroductoryActivity.show(this, userId, false, null, false);
            } else {
                Intent intent = new Intent(this, IndexActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("file_path", "");
                intent.putExtra("is_new_user", false);
                startActivity(intent);
            }
            // Finishing here means Back from the next screen does not land on this one; in this
            // branch the view fields are never bound.
            finish();
            // After finish, the keep/top-to-bottom pair plays the reverse of the entrance used by
            // show.
            if (mNeedAnimation == true)
                overridePendingTransition(R.anim.keep_exit, R.anim.top_to_bottom);
        } else {
            // The shuffle must come before initView, because the layout callback it registers
            // later reads imagePath by index.
            buildDisplsyImage();
            initView();
        }

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time this page is visible under
		// the same page label.
		MobclickAgent.onPageStart("选择登陆方式页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("选择登陆方式页");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// When the screen was opened with animation, any key press, not only Back, finishes it
		// with the slide-down exit and reports the event handled.
		boolean handled = false;
		if(mNeedAnimation){
			this.finish();
			this.overridePendingTransition(R.anim.keep_exit, R.anim.top_to_bottom);
			handled = true;
		}else{
			// Without the animation flag the key goes to the normal handling, so Back closes the
			// screen with the default transition.
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	@Override
	void clear() {
		mLoginLayout = null; 
		mSinaLoginImg = null;
		mLoginImg = null; 
		mRegistImg = null; 
		mBottomShadow = null;
		welcomeImageLayout = null;
		mInflater = null;
	}
	
	/**
	 * 因为需要随机的显示imagepath里的图片，所以重新梳理下
	 */
	public void buildDisplsyImage(){
		// Partial shuffle: for each i from 0 to 14, slot i is swapped with a random slot. For
		// example, if i=0 draws 7, entries 0 and 7 trade places, and a later i may swap that entry
		// again.
		Random rand = new Random();
		for (int i = 0; i < DISPLAY_IMAGE_COUNT; i++) {
			// nextInt(n) returns 0..n-1, so the drawn index lies between 0 and length-2; the array
			// needs at least two entries, or nextInt(0) throws.
			int randomIndex = rand.nextInt(imagePath.length - 1);
			LogUtil.debugLog(this, "buildDisplsyImage", "--randomIndex=="+randomIndex);
			String temp = imagePath[randomIndex];
			imagePath[randomIndex] = imagePath[i];
			imagePath[i] = temp;
			
		}
	}
	
	@Override
	protected void initView() {
		// These ids must exist in R.layout.welcome with these view types, or findViewById returns
		// null or the cast throws.
		mSinaLoginLayout = (TextView)findViewById(R.id.welcome_sina_login_bg);
		mLoginLayout = (TextView)findViewById(R.id.welcome_login_bg);
		mRegistLayout = (TextView)findViewById(R.id.welcome_regist_bg);
		
		mSinaLoginImg = (ImageView)findViewById(R.id.welcome_sina_login_icon);
		mLoginImg = (ImageView)findViewById(R.id.welcome_login_icon);
		mRegistImg = (ImageView)findViewById(R.id.welcome_regist_icon);
		
		mBottomShadow = (TextView)findViewById(R.id.welcome_shadow);
		
		mLoginLayout.setOnClickListener(this);
		mRegistLayout.setOnClickListener(this);
		mSinaLoginLayout.setOnClickListener(this);
		
		welcomeImageLayout = (RelativeLayout)findViewById(R.id.welcome_bg); 
		// The listener hangs on mBottomShadow's observer; it fires once layout sizes are known,
		// which is when the shadow params can be changed.
		ViewTreeObserver observer = mBottomShadow.getViewTreeObserver();
		/**
		 * 因为需要在bottomShadow显示完毕之后再设置它的layout属性，
		 */
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (layoutFinish == false) {
					// Set before any work, because the setLayoutParams and addView calls below
					// trigger another layout pass that calls this again.
					layoutFinish = true;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomShadow
							.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// Aligning to both the parent's top and bottom with this top margin stretches
					// the shadow from the end of the second tile row down to the bottom; with
					// 358px tiles and 3px gaps the margin is 2 * 361 = 722px.
					params.setMargins(0, 2 * (IMAGE_WIDTH + MARGIN), 0, 0);
					mBottomShadow.setLayoutParams(params);
					// Tiles are added only here, after the first layout, never directly from
					// initView.
					setImageBg();
				}
			}
		});
	}
	
	/**
	 * Places tiles left to right in rows of three: a row start goes below the current last child
	 * of welcomeImageLayout, and every other tile goes to the right of it and top-aligned with it,
	 * so the tiles must be added in index order.
	 */
	private void setImageBg(){
		
		for (int i = 0; i < imagePath.length && i < DISPLAY_IMAGE_COUNT; i++) {
			View view;
			RelativeLayout.LayoutParams params;
			if (i % 3 == 0) {
				view = new ImageView(this);
				// Gives each tile an id so the next tile's BELOW, ALIGN_TOP and RIGHT_OF rules can
				// refer to it.
				view.setId(view.hashCode());
				params = new RelativeLayout.LayoutParams(IMAGE_WIDTH,
						IMAGE_WIDTH);
				// Tile 0 gets no position rule, so RelativeLayout puts it at the top-left corner.
				if (i != 0) {
					// The last child at this point is the previous row's third tile, so BELOW it
					// starts a new row; ALIGN_PARENT_LEFT pins it to the left edge.
					params.addRule(RelativeLayout.BELOW, welcomeImageLayout.getChildAt(welcomeImageLayout.getChildCount()-1).getId());
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				// Column 0 has only a bottom margin, so the row touches the left edge and rows are
				// MARGIN apart.
				params.setMargins(0, 0, 0, MARGIN);
				try {
					// A failed load is only printed; the tile is still added without a bitmap, so
					// the grid keeps its shape.
					Bitmap bm = WLPresetFilterStore.getBitmapWithPath("welcomeimage/"+imagePath[i], VellefenPlusApplication.context);
					((ImageView) view).setImageBitmap(bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Index 4 is the middle of the second row. It becomes a frame that stacks the
				// photo, a list_press overlay of the same size, a centred logo and a TextView
				// placed under the logo.
				if (i==4) {
					view = new RelativeLayout(this);
					view.setId(view.hashCode());
					ImageView picture = new ImageView(this);
					RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
					((RelativeLayout) view).addView(picture, picParams);
					TextView mask = new TextView(this);
					RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(IMAGE_WIDTH, IMAGE_WIDTH);
					mask.setBackgroundResource(R.drawable.list_press);
					((RelativeLayout) view).addView(mask, maskParams);
					ImageView icon = new ImageView(this);
					icon.setImageResource(R.drawable.login_logo);
					// The logo needs an id because the TextView's BELOW rule refers to it.
					icon.setId(icon.hashCode());
					RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					((RelativeLayout) view).addView(icon, iconParams);
					TextView version = new TextView(this);
					RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					versionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					versionParams.addRule(RelativeLayout.BELOW, icon.getId());
					((RelativeLayout) view).addView(version, versionParams);
					try {
						Bitmap bm = WLPresetFilterStore.getBitmapWithPath("welcomeimage/"+imagePath[i], VellefenPlusApplication.context);
						picture.setImageBitmap(bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					view = new ImageView(this);
					view.setId(view.hashCode());
					try {
						Bitmap bm = WLPresetFilterStore.getBitmapWithPath("welcomeimage/"+imagePath[i], VellefenPlusApplication.context);
						((ImageView) view).setImageBitmap(bm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Same tile size for the plain photo and for the index-4 frame.
				params = new RelativeLayout.LayoutParams(IMAGE_WIDTH,
						IMAGE_WIDTH);
				// Left margin is the gap from the previous column; bottom margin matches column 0
				// so the row lines up.
				params.setMargins(MARGIN, 0, 0, MARGIN);
				// ALIGN_TOP plus RIGHT_OF the last child keeps the tile on the same row, directly
				// right of its neighbour.
				params.addRule(RelativeLayout.ALIGN_TOP, welcomeImageLayout.getChildAt(welcomeImageLayout.getChildCount()-1)
						.getId());
				params.addRule(RelativeLayout.RIGHT_OF, welcomeImageLayout.getChildAt(welcomeImageLayout.getChildCount()-1)
						.getId());
			}
			// Each addView changes which child is last, and the next tile's rules are built from
			// that.
			welcomeImageLayout.addView(view, params);
		}
		
	}
	
	@Override
	public void onClick(View v) {
        LogUtil.warnLog(this,"onClick","--view.getid=="+v.getId());
		// The result is set before the switch, so any button leaves FINISH_CODE for the caller
		// once this screen finishes.
		setResult(FINISH_CODE);
		switch (v.getId()) {
		case R.id.welcome_sina_login_bg:
			MobclickAgent.onEvent(this, CONSTANT.addNewLabl("UMENG_EVENT_SINA_LOGIN_BUTTON_TAPPED"));
			// Starts single sign-on with this activity as host; the registration and login
			// branches instead open their own screens.
			AccountsManager.getInstance().ssoLogin(this);
			break;
		case R.id.welcome_login_bg:
			LoginActivity.show(this, -1);
			break;
		case R.id.welcome_regist_bg:
			MobclickAgent.onEvent(this, CONSTANT.addNewLabl("UMENG_EVENT_DIRECT_REG_BUTTON_TAPPED"));
			RegistActivity.show(this, 1, -1);
		default:
			break;
		}
	}
	
	/**
	 * Builds a 15-tile grid in the given layout using the same row-of-three rules as setImageBg,
	 * but with screenWidth / 3 tiles and no margins, e.g. 360px on a 1080px screen. Each rule
	 * points at the layout's current last child, so tiles go in index order; a failed bitmap load
	 * is printed and the tile is still added.
	 */
	public void addWelcomeImageView(RelativeLayout layout) {
		List<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < DISPLAY_IMAGE_COUNT; i++) {
			ImageView iv;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					VellefenPlusApplication.screenWidth / 3,
					VellefenPlusApplication.screenWidth / 3);
			iv = new ImageView(VellefenPlusApplication.context);
			try {
				Bitmap bm = WLPresetFilterStore.getBitmapWithPath("welcomeimage/" + imagePath[i], VellefenPlusApplication.context);
				iv.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			iv.setId(iv.hashCode());
			if (i == 0) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (i % 3 == 0) {
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The previous tile is the end of the row above, so BELOW it begins the next row
				// at the left edge.
				lp.addRule(RelativeLayout.BELOW,layout.getChildAt(layout.getChildCount() - 1).getId());
			} else {
				lp.addRule(RelativeLayout.RIGHT_OF,
						layout.getChildAt(layout.getChildCount() - 1).getId());
				lp.addRule(RelativeLayout.ALIGN_TOP, layout.getChildAt(layout.getChildCount() - 1).getId());
			}
			layout.addView(iv, lp);
			list.add(iv);
		}
	}

	/**
	 * Appends three tiles for imagePath[position] to imagePath[position + 2] to a LinearLayout. An
	 * index past the array end throws inside the try block, so it is only printed and an empty
	 * tile is still added.
	 */
	public void addLinearLayoutView(LinearLayout layout, int position) {
		
		for (int i = position; i < position+3; i++) {
			ImageView iv;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					VellefenPlusApplication.screenWidth / 3,
					VellefenPlusApplication.screenWidth / 3);
			// Weight 1 on each of the three tiles splits any leftover width equally among them.
			lp.weight = 1;
			iv = new ImageView(VellefenPlusApplication.context);
			try {
				LogUtil.debugLog(this, "addLayoutView", "position=="+position+"--i=="+i);
				Bitmap bm = WLPresetFilterStore.getBitmapWithPath("welcomeimage/" + imagePath[i], VellefenPlusApplication.context);
				iv.setImageBitmap(bm);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// i is an absolute index, so this wrapping only happens for a call with position 2, 3
			// or 4; the tile then sits inside a RelativeLayout with two extra ImageViews stacked
			// on it.
			if (i==4) {
				RelativeLayout rl = new RelativeLayout(this);
				ImageView mask = new ImageView(this);
				ImageView logo = new ImageView(this);
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl.addView(iv);
				rl.addView(mask);
				rl.addView(logo);
				
				layout.addView(rl, lp);
			}else{
				layout.addView(iv, lp);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.warnLog(this,"onActivityResult","--FINISH_CODE=="+requestCode+"--resultCode=="+resultCode+"--RESULT_OK=="+Activity.RESULT_OK);
		// Only request code 2 with RESULT_OK shows the login progress dialog; other results pass
		// straight to super.
		if (2 == requestCode && resultCode == Activity.RESULT_OK) {
		    LogUtil.warnLog(this,"onActivityResult","--pd show==");
		    pd=ProgressDialog.show(this, "登录", "登录中，请稍后……");
		    // The Handler is created on the thread running onActivityResult, and the dialog is
		    // closed after 30 seconds if it is still held.
		    new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // pd may already have been dismissed in onDestroy; dismiss is still called
                    // through the same reference.
                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            }, 30000L);
		}
		// super runs after the dialog step, so the base class also receives every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
        LogUtil.warnLog(this,"onDestroy","--pd=="+pd);
		// Dismissing before super.onDestroy keeps the dialog from outliving the activity window it
		// was shown in.
		if (pd != null) {
		    pd.dismiss();
		}
		super.onDestroy();
	}

}
