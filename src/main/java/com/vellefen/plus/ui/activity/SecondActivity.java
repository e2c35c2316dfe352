/*
 * Static helpers turn a screen request into either a new SecondActivity or a direct call to a
 * fragment's static show on the caller, and some helpers skip fragments and start separate
 * activities such as ProfileActivity, UserListActivity, TagNotesActivity, ProfilePhotosActivity,
 * PhotosActivity and PartyActivity. When a new SecondActivity is created, it keeps the fragment
 * class name and the whole extras bundle, builds the title bar, then reflects on that class's
 * show(BaseFragmentActivity, Bundle) to display it. Which path a helper takes depends on the
 * caller's runtime type, and the helpers do not all follow the same rule. The back icon and the
 * back key both call the inherited removeFragment, which works on the inherited fragmentStack.
 * Activity results with request code 101 and RESULT_OK are passed on as this activity's own result
 * before it finishes.
 */
package com.vellefen.plus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellefen.plus.R;
import com.vellefen.plus.StaticCache;
import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.model.Note;
import com.vellefen.plus.model.Tag;
import com.vellefen.plus.ui.fragment.AboutFragment;
import com.vellefen.plus.ui.fragment.AccountsManagerFragment;
import com.vellefen.plus.ui.fragment.CommentListFragment;
import com.vellefen.plus.ui.fragment.DMDetailFragment;
import com.vellefen.plus.ui.fragment.DiscoverFragment;
import com.vellefen.plus.ui.fragment.FavourCreateListFragment;
import com.vellefen.plus.ui.fragment.FeedBackFragment;
import com.vellefen.plus.ui.fragment.ImageDetailFragment;
import com.vellefen.plus.ui.fragment.InviteSinaUserFragment;
import com.vellefen.plus.ui.fragment.NearByFragment;
import com.vellefen.plus.ui.fragment.NewDiscoverDaRenDetailFragment;
import com.vellefen.plus.ui.fragment.NewDiscoverDaRenFragment;
import com.vellefen.plus.ui.fragment.PartyDetailFragment;
import com.vellefen.plus.ui.fragment.PartyFragment;
import com.vellefen.plus.ui.fragment.PhotosWallFragment;
import com.vellefen.plus.ui.fragment.ProfileDetailFragment;
import com.vellefen.plus.ui.fragment.SettingFragment;
import com.vellefen.plus.ui.fragment.SettingPrivacyFragment;
import com.vellefen.plus.ui.fragment.SettingPushFragment;
import com.vellefen.plus.ui.fragment.ShareSettingFragment;
import com.vellefen.plus.ui.fragment.SinaWeiboFragment;
import com.vellefen.plus.ui.fragment.TimeLineDetailFragment;
import com.vellefen.plus.ui.fragment.UserSelectFragment;
import com.vellefen.plus.ui.fragment.WebViewFragment;
import com.vellefen.plus.util.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Hosts one fragment chosen by the "class_name" extra. The static add* helpers either start this
 * activity with that extra or push the fragment onto an already running SecondActivity.
 */
public class SecondActivity extends BaseFragmentActivity {

	/**
	 * Stays -1 when the launching intent carries no "show_activity_animation" extra.
	 */
	private int mAnimationType = -1;

	/**
	 * When a launched activity returns with this request code and RESULT_OK, onActivityResult sets
	 * RESULT_OK here too and finishes, so a chain of screens started for result with this code can
	 * close one after another.
	 */
	static final int RESQUEST_CODE_EXIT = 101;

	/**
	 * Set in initTitleBar from the second_title layout, so it stays null until initView has run.
	 */
	public RelativeLayout mSecondIndexRightLayout;

	/**
	 * Set in initTitleBar; its click listener hides the soft keyboard, then pops the top fragment.
	 */
	public ImageView mBackIcon;

	/**
	 * Fully qualified fragment class name from the "class_name" extra. If the extra is missing
	 * this is null, Class.forName throws inside initView, the exception is printed and no fragment
	 * is shown.
	 */
	String mClassName;
	
	/**
	 * The launching intent's own extras, so the fragment also sees "class_name" and
	 * "show_activity_animation" besides its own keys.
	 */
	Bundle mBundle;
	
	String mUserID;

	/**
	 * From IndexActivity this starts a new SecondActivity; from a SecondActivity the fragment is
	 * pushed in place. Any other caller type gets nothing.
	 */
	public static void addDiscoverFragment(BaseFragmentActivity activitys) {
		Bundle args = new Bundle();
		// Only an IndexActivity caller starts a new activity here.
		if (activitys instanceof IndexActivity) {
			Intent intent = new Intent(activitys, SecondActivity.class);
			intent.putExtra("class_name", DiscoverFragment.class.getName());
			// The value 11 is read back into mAnimationType by onCreate.
			intent.putExtra("show_activity_animation", 11);
			// Set only on the path that starts a new activity. The in-place path leaves the flag
			// unset.
			args.putBoolean("dont_show_fragment_animation", true);
			// The args bundle becomes the intent extras, so onCreate hands these same keys, plus
			// "class_name" and "show_activity_animation", to the fragment.
			intent.putExtras(args);
			activitys.startActivity(intent);
		} else if (activitys instanceof SecondActivity) {
			// The in-place path passes no bundle, because DiscoverFragment.show takes only the
			// host.
			DiscoverFragment.show(activitys);
		}
	}
	
	public static void addProfileFragment(BaseFragmentActivity activitys, String userId){
		// Goes to ProfileActivity for every caller, with "user_id" as the only extra.
		activitys.startActivity(new Intent(activitys, ProfileActivity.class).putExtra("user_id", userId));
	}

	/**
	 * Unlike the IndexActivity checks, any caller that is not a SecondActivity starts a new one.
	 * "note_id" reaches the fragment on both paths.
	 */
	public static void addFavourCreateListFragment(final Activity activity, String noteId) {
		Bundle args = new Bundle();
		args.putString("note_id", noteId);
		if (activity instanceof SecondActivity) {
			// The cast cannot fail, because this branch runs only for a SecondActivity, which is a
			// BaseFragmentActivity.
			FavourCreateListFragment.show((BaseFragmentActivity) activity, args);
		} else {
			// Any other Activity reaches this branch, including one that is not a
			// BaseFragmentActivity.
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", FavourCreateListFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			args.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(args);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Only IndexActivity starts a new activity. Every other BaseFragmentActivity, not just
	 * SecondActivity, gets the fragment pushed in place.
	 */
	public static void addProfileDetailFragment(BaseFragmentActivity activities, String user_id) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", ProfileDetailFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			// The flag goes into the bundle only on this branch, so a ProfileDetailFragment shown
			// in place never sees the key.
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else {
    		ProfileDetailFragment.show(activities, bundle);
    	}
	}

	/**
	 * Same rule as addProfileDetailFragment: any host except IndexActivity gets
	 * SettingFragment.show with an empty bundle.
	 */
	public static void addSettingFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", SettingFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else {
    		SettingFragment.show(activities, bundle);
    	}
	}

	/**
	 * IndexActivity starts a new activity; every other host gets the fragment in place with an
	 * empty bundle.
	 */
	public static void addSettingPushFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", SettingPushFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else {
    		SettingPushFragment.show(activities, bundle);
    	}
	}

	/**
	 * IndexActivity starts a new activity; every other host gets the fragment in place with an
	 * empty bundle.
	 */
	public static void addSettingPrivacyFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", SettingPrivacyFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else {
    		SettingPrivacyFragment.show(activities, bundle);
    	}
	}
	
	/**
	 * "user_id" and "name" reach the fragment on both paths. Only the new-activity path overrides
	 * the transition.
	 */
	public static void addSinaWeiboFragment(final Activity activity, String user_id, String name){
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user_id);
		bundle.putString("name", name);
		if (activity instanceof SecondActivity) {
			SinaWeiboFragment.show((BaseFragmentActivity) activity, bundle);
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", SinaWeiboFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			// Must follow startActivity directly so these enter/exit animations apply to this
			// launch instead of the default transition.
			activity.overridePendingTransition(R.anim.activity_start_enter_ani,
					R.anim.activity_start_exit_ani);
		}
	}
	
	/**
	 * The in-place path gets an empty bundle. The new-activity path keeps the default transition.
	 */
	public static void addShareSettingFragment(Activity activity){
		Bundle bundle = new Bundle();
		if (activity instanceof SecondActivity) {
			ShareSettingFragment.show((BaseFragmentActivity) activity, bundle);
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", ShareSettingFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * "init_time" is stored with putLong, so the fragment must read it with getLong. Reading it
	 * with getInt gives the default value.
	 */
	public static void addImageDetailFragment(final Activity activity, String noteId, String url, String name,long initTime){
		Bundle bundle = new Bundle();
		bundle.putString("note_id",noteId);
		bundle.putString("url", url);
		bundle.putString("name", name);
		bundle.putLong("init_time", initTime);
		if (activity instanceof SecondActivity) {
			ImageDetailFragment.show((BaseFragmentActivity) activity,bundle);
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", ImageDetailFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			// As in addSinaWeiboFragment, this call must come straight after startActivity to
			// affect this launch.
			activity.overridePendingTransition(R.anim.activity_start_enter_ani,
					R.anim.activity_start_exit_ani);
		}
	}
	
	/**
	 * Only a SecondActivity caller gets the fragment in place, with an empty bundle.
	 */
	public static void addUserSelectFragment(final Activity activity){
		Bundle bundle = new Bundle();
		if (activity instanceof SecondActivity) {
			UserSelectFragment.show((BaseFragmentActivity) activity, bundle);
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", UserSelectFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Always starts a new SecondActivity, even from inside one. A null activity is ignored.
	 */
	public static void addInviteSinaUserFragment(Activity activity){
		Bundle bundle = new Bundle();
		if(activity != null){
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", InviteSinaUserFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			// The flag is set here as well, although this helper always launches a new activity.
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

	}

	/**
	 * A caller that is neither IndexActivity nor SecondActivity gets nothing.
	 */
	public static void addDMDetailFragment(BaseFragmentActivity activities, String userId, String userName) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("user_name", userName);
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", DMDetailFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else if (activities instanceof SecondActivity) {
    		// The in-place path gets "user_id" and "user_name" but not the animation flag.
    		DMDetailFragment.show(activities, bundle);
    	}
	}
	
	/**
	 * Hosts that are neither IndexActivity nor SecondActivity get nothing.
	 */
	public static void addAboutFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", AboutFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else if (activities instanceof SecondActivity) {
    		AboutFragment.show(activities, bundle);
    	}
	}
	/**
	 * Hosts that are neither IndexActivity nor SecondActivity get nothing.
	 */
	public static void addFeedBackFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
    		Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", FeedBackFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else if (activities instanceof SecondActivity) {
    		FeedBackFragment.show(activities, bundle);
    	}
	}

	public static void addWebViewFragment(final Activity activity, String url,
			String title_name) {
		// "url" and "title_name" reach WebViewFragment on both paths.
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title_name", title_name);
		if (activity instanceof SecondActivity) {
			WebViewFragment.show((BaseFragmentActivity) activity, bundle);
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", WebViewFragment.class.getName());
			intent.putExtra("show_activity_animation",
					11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_start_enter_ani,
					R.anim.activity_start_exit_ani);
		}
	}

	/**
	 * Hosts that are neither IndexActivity nor SecondActivity get nothing.
	 */
	public static void addAccountsManagerFragment(BaseFragmentActivity activities) {
		Bundle bundle = new Bundle();
		if (activities instanceof IndexActivity) {
			Intent intent = new Intent(activities, SecondActivity.class);
			intent.putExtra("class_name", AccountsManagerFragment.class.getName());
			intent.putExtra("show_activity_animation", 11);
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activities.startActivity(intent);
    	} else if (activities instanceof SecondActivity) {
    		AccountsManagerFragment.show(activities, bundle);
    	}

	}

	/**
	 * The fragment is pushed in place on a SecondActivity; any other caller starts a new one with
	 * it, the way the helpers above do.
	 */
	private static void addFragment(Activity activity, Class<?> fragment, Bundle bundle) {
		if (activity instanceof SecondActivity) {
			try {
				// invoke gets a null receiver, so show must be static here. An instance show would
				// throw NullPointerException, which is caught below. getMethod also requires a
				// public show with exactly these parameter types.
				fragment.getMethod("show", BaseFragmentActivity.class, Bundle.class).invoke(null, activity, bundle);
			} catch (Exception e) {
				// Any failure, including an exception thrown inside show, is only printed. Nothing
				// is shown and the caller is not told.
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(activity, SecondActivity.class);
			intent.putExtra("class_name", fragment.getName());
			intent.putExtra("show_activity_animation", 11);
			// The flag is written into the caller's own bundle before the bundle is copied into
			// the intent extras.
			bundle.putBoolean("dont_show_fragment_animation", true);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	public static void addCommentListFragment(BaseFragmentActivity activity, Note note, boolean showKeyboard) {
		Bundle bundle = new Bundle();
		// putSerializable compiles only if Note implements Serializable. The note is serialized
		// only when the bundle is parcelled, which happens on the new-activity path.
		bundle.putSerializable("note", note);
		bundle.putBoolean("is_show_keyboard", showKeyboard);
		addFragment(activity, CommentListFragment.class, bundle);
	}

	public static void addTimeLineDetailFragment(Activity activity, String userId, String noteId, List<Note> notes) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("note_id", noteId);
		// The cast throws ClassCastException if the List implementation is not Serializable. An
		// ArrayList passes, and so does null.
		bundle.putSerializable("note_list", (Serializable) notes);
		addFragment(activity, TimeLineDetailFragment.class, bundle);
	}

	/**
	 * From a comment notice: the detail of the commented note.
	 */
	public static void addTimeLineDetailFragment(BaseFragmentActivity activity, String userId, String noteId, List<Note> notes,
			boolean fromComment, String commentId, String commentUserName) {
		// Delegates with only the four shared arguments.
		addTimeLineDetailFragment(activity, userId, noteId, notes);
	}

	public static void addNearbyFragment(BaseFragmentActivity activity, Tag tag, boolean showMap) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("tag", tag);
		bundle.putBoolean("show_map", showMap);
		// The fragment receives "tag" and "show_map".
		addFragment(activity, NearByFragment.class, bundle);
	}

	public static void addPartyFragment(BaseFragmentActivity activity) {
		// On the new-activity path, the fragment's bundle holds only the flag plus "class_name"
		// and "show_activity_animation".
		addFragment(activity, PartyFragment.class, new Bundle());
	}

	/**
	 * The parameter order here is name then id, the reverse of addDiscoverDaRenDetailFragment, but
	 * both helpers store under the same keys.
	 */
	public static void addPartyDetailFragment(BaseFragmentActivity activity, String partyName, String partyId) {
		Bundle bundle = new Bundle();
		bundle.putString("party_id", partyId);
		bundle.putString("party_name", partyName);
		addFragment(activity, PartyDetailFragment.class, bundle);
	}

	/**
	 * Takes id then name, unlike addPartyDetailFragment, and writes the same two keys.
	 */
	public static void addDiscoverDaRenDetailFragment(BaseFragmentActivity activity, String partyId, String partyName) {
		Bundle bundle = new Bundle();
		bundle.putString("party_id", partyId);
		bundle.putString("party_name", partyName);
		addFragment(activity, NewDiscoverDaRenDetailFragment.class, bundle);
	}

	/**
	 * All recommended users, topic by topic.
	 */
	public static void addDiscoverRecommendFragment(BaseFragmentActivity activity) {
		addFragment(activity, NewDiscoverDaRenFragment.class, new Bundle());
	}

	public static void addPhotosWallFragment(BaseFragmentActivity activity, List<Note> notes) {
		Bundle bundle = new Bundle();
		// The key comes from PhotosWallFragment.NOTE_LIST, so the writer and the reader share one
		// constant.
		bundle.putSerializable(PhotosWallFragment.NOTE_LIST, (Serializable) notes);
		addFragment(activity, PhotosWallFragment.class, bundle);
	}

	/**
	 * The party's own screen, with its hot and new photos.
	 */
	public static void addPartyDetailHotFragment(BaseFragmentActivity activity, String partyId, String partyName) {
		// Starts PartyActivity for every caller type, with no fragment involved.
		activity.startActivity(new Intent(activity, PartyActivity.class).putExtra("party_id", partyId).putExtra("party_name", partyName));
	}

	public static void addProfileFragmentByName(BaseFragmentActivity activity, String userName) {
		// Sends "user_name" instead of "user_id", so ProfileActivity gets a name rather than an
		// id.
		activity.startActivity(new Intent(activity, ProfileActivity.class).putExtra("user_name", userName));
	}

	public static void addLikeUsersFragment(BaseFragmentActivity activity, String userId, String noteId) {
		// The tag is passed as an empty string, because the like list is keyed by user and note.
		startUserList(activity, UserListActivity.LIKE_USERS, userId, noteId, "");
	}

	public static void addWithUsersFragment(BaseFragmentActivity activity, String userId, String noteId) {
		// Same extras as the like list; only the type constant differs.
		startUserList(activity, UserListActivity.WITH_USERS, userId, noteId, "");
	}

	public static void addTagUsersFragment(BaseFragmentActivity activity, String tag, String userId) {
		// The parameter order is tag then userId, while startUserList takes userId before tag; the
		// note id is empty.
		startUserList(activity, UserListActivity.TAG_USERS, userId, "", tag);
	}

	private static void startUserList(Activity activity, int type, String userId, String noteId, String tag) {
		// All four extras are always set. The helpers above send "" for the extras a list type
		// does not use.
		Intent intent = new Intent(activity, UserListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("user_id", userId);
		intent.putExtra("note_id", noteId);
		intent.putExtra("tag", tag);
		activity.startActivity(intent);
	}

	/**
	 * A user's photos with the tag when userTag is set, else everybody's.
	 */
	public static void addTagTimeLineFragment(BaseFragmentActivity activity, String tag, String tagId, String userId, boolean userTag) {
		Intent intent = new Intent(activity, TagNotesActivity.class);
		// For example, userTag true gives USER_TAG_TIMELINE and false gives TAG_TIMELINE.
		// "user_id" is sent either way.
		intent.putExtra("type", userTag ? TagNotesActivity.USER_TAG_TIMELINE : TagNotesActivity.TAG_TIMELINE);
		intent.putExtra("tag", tag);
		intent.putExtra("tag_id", tagId);
		intent.putExtra("user_id", userId);
		activity.startActivity(intent);
	}

	public static void addUserTagTimeLineFragment(BaseFragmentActivity activity, String userId, String tag, String tagId, int noteCount) {
		// Always asks for the user-scoped timeline.
		addTagTimeLineFragment(activity, tag, tagId, userId, true);
	}

	/**
	 * From a photo of a tag on the discover page: the tag's photos.
	 */
	public static void addDiscoverTagTimeLineFragment(BaseFragmentActivity activity, String tag, String tagId, String noteId) {
		// Passes the current user id from StaticCache with userTag false, so the general tag
		// timeline is chosen.
		addTagTimeLineFragment(activity, tag, tagId, StaticCache.currentUserId, false);
	}

	public static void addLikePhotosFragment(BaseFragmentActivity activity, int count) {
		// Only the type extra is sent; ProfilePhotosActivity.LIKE_PHOTOS picks the list.
		activity.startActivity(new Intent(activity, ProfilePhotosActivity.class).putExtra("type", ProfilePhotosActivity.LIKE_PHOTOS));
	}

	public static void addMentionPhotosFragment(BaseFragmentActivity activity, int count) {
		// Only the type extra is sent; ProfilePhotosActivity.MENTION_PHOTOS picks the list.
		activity.startActivity(new Intent(activity, ProfilePhotosActivity.class).putExtra("type", ProfilePhotosActivity.MENTION_PHOTOS));
	}

	/**
	 * The photos of one of a user's favour folders.
	 */
	public static void addFavourPhotosFragment(BaseFragmentActivity activity, String userId, String favourId, String favourName, int count) {
		Intent intent = new Intent(activity, PhotosActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("favour_id", favourId);
		intent.putExtra("favour_name", favourName);
		// Carries "user_id", "favour_id" and "favour_name" to PhotosActivity.
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_root);
		mClassName = getIntent().getStringExtra("class_name");
		// The value is 11 from every add* helper in this class, and -1 when the extra is absent.
		mAnimationType = getIntent().getIntExtra("show_activity_animation", -1);
		// The whole extras bundle is kept and passed to the fragment's show. The launching intent
		// must carry extras, because the log line below reads from mBundle; every add* helper adds
		// at least "class_name".
		mBundle = getIntent().getExtras();
			
		LogUtil.debugLog(SecondActivity.class, "onCreate", "--userId==" + mBundle.getString("user_id"));
		// Runs after setContentView, because initTitleBar looks up views in second_root.
		initView();
	}

	/**
	 * The title bar is set up before the fragment is shown.
	 */
	@Override
	protected void initView() {
		initTitleBar();
		try {
			// Each fragment class exposes show(BaseFragmentActivity, Bundle), invoked by reflection
			Class<?> clazz = Class.forName(mClassName);
			// getMethod finds only a public show with exactly these parameter types. A show
			// declared with a narrower parameter type is not found.
			Method showMethd = clazz.getMethod("show", BaseFragmentActivity.class, Bundle.class);
			// A throwaway instance is built through the no-arg constructor just to make the call.
			// The fragment class therefore needs an accessible no-arg constructor even if show is
			// static.
			showMethd.invoke(clazz.newInstance(), SecondActivity.this,mBundle);
		} catch (Exception e) {
			// On failure the activity stays open with its title bar but shows no fragment.
			e.printStackTrace();
		}

	}
	/**
	 * Does nothing when there is no activity, no focused view, or the focused view has no window
	 * token.
	 */
	private void hideSoftKeyboardNotAlways(Activity activity){
    	if (activity == null){
    		return;
    	}
        final View v = activity.getCurrentFocus();
        if (v == null){
        	return;
        }
        IBinder binder = v.getWindowToken();
        if (binder != null){
        	// Only runs when the focused view is attached to a window.
        	InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	public void initTitleBar() {
		// mSecondIndexLayout is inherited. Its child views are looked up within it, not across the
		// whole window.
		mSecondIndexLayout = (RelativeLayout) findViewById(R.id.second_title);
		mSecondIndexRightLayout = (RelativeLayout) mSecondIndexLayout
				.findViewById(R.id.second_titlebar_right_layout);

		mBackIcon = (ImageView) mSecondIndexLayout.findViewById(R.id.second_titlebar_back_icon);
		mBackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide first, while the focused view still belongs to the fragment about to be
				// removed.
				hideSoftKeyboardNotAlways(SecondActivity.this);
				// removeFragment is inherited and pops the top entry of fragmentStack.
				removeFragment();
			}
		});

	}

	@Override
	void clear() {
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Logs the request code and data for every result before the switch dispatches on the
		// code.
		LogUtil.debugLog(this, "onActivityResult", "requestCode==" + requestCode);
		LogUtil.debugLog(this, "onActivityResult", "data==" + data);
		switch (requestCode) {
		case RESQUEST_CODE_EXIT:
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK is passed on. Any other result code leaves this activity open.
				setResult(RESULT_OK);
				finish();
			}
			break;
		// Request code 10 is routed to the Facebook object held by AccountsManager.
		case 10: {
			AccountsManager.getInstance().mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
			break;
		default:
			break;
		}
		// Called for every request code, after the switch has run.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The stack size is logged for every key press, not only for back.
		LogUtil.debugLog(this, "", "execute onkey down state=" + fragmentStack.size());
		// Back pops a fragment through removeFragment. super.onKeyDown is not called for any key,
		// and false is returned every time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			removeFragment();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(R.anim.activity_finish_enter_ani, R.anim.activity_finish_exit_ani);
		super.onDestroy();
	}
}
