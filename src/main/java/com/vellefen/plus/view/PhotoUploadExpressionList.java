/*
 * Builds the paged grid views for an expression picker, one set for image emoji and one for text
 * emoticons. Emoji keys come from ExpressionList and are split into pages of 21 shown in 7
 * columns. Text emoticons are read line by line from a raw resource and split into pages of 12
 * shown in 4 columns. Each page's adapter copies its own slice of the list, and a tap on a cell is
 * passed to the caller's callback. Page counts stay 0 until the matching get*Views method has run.
 */
package com.vellefen.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellefen.core.utils.FileUtil;
import com.vellefen.plus.R;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.plus.util.ExpressionList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploadExpressionList {

    private ExpressionList mExpressionList;
    private List<View> mEMojiViews;
    private List<View> mTxtViews;
    private List<String> mTxtName;
    private Context mContext;
    /**
     * 21 items over 7 columns gives three rows per emoji page.
     */
    private static final int EMOJI_PAGE_SIZE = 21;
    /**
     * 12 items over 4 columns gives three rows per text page.
     */
    private static final int TXT_PAGE_SIZE = 12;
    private int mEMojiPageNum = 0;//一共的表情页数
    private int mTxtPageNum = 0;//一共的文字表情页数

    public PhotoUploadExpressionList(Context context) {
        mContext = context;
    }

    /**
     * 返回表情页数
     */
    public int getEMojiPageNum() {
        return mEMojiPageNum;
    }

    /**
     * 获得文字表情页数
     */
    public int getTxtPageNum() {
        return mTxtPageNum;
    }

    /**
     * Returns a new list on every call and replaces mEMojiViews, so calling it again rebuilds
     * every page instead of adding more.
     */
    public List<View> getEmojiViews(EMojiClickCallBack emojiClickCallBack) {


        // Kept in a field because the emoji adapters' getView reads values from it when cells are
        // bound.
        mExpressionList = ExpressionList.getInstance(mContext);
        mEMojiViews = new ArrayList<View>();


        //获得一共的表情页数
        mEMojiPageNum = mExpressionList.size() % EMOJI_PAGE_SIZE > 0 ? mExpressionList.size()
                / EMOJI_PAGE_SIZE + 1 : mExpressionList.size() / EMOJI_PAGE_SIZE;

        // The page count is a ceiling division: 45 keys gives 45 % 21 = 3 > 0, so 45 / 21 + 1 = 3
        // pages; 42 keys gives exactly 2; 0 keys gives 0 pages and an empty list.
        for (int i = 0; i < mEMojiPageNum; i++) {

            PhotoUpdataGridView gridView = new PhotoUpdataGridView(mContext);

            gridView.setNumColumns(7);
            gridView.setGravity(Gravity.CENTER);
            gridView.setVerticalSpacing(CommonUtil.dpToPixels(15));
            // Each adapter gets the full key list plus its page index and copies out only its own
            // slice.
            PhotoUpdataEMojiAdapter adapter = new PhotoUpdataEMojiAdapter(mContext, i,
                    mExpressionList.getKeyList(), emojiClickCallBack);
            gridView.setAdapter(adapter);

            mEMojiViews.add(gridView);


        }

        return mEMojiViews;
    }

    /**
     * Decodes the txt_emotions raw resource as UTF-8 and appends each line to mTxtName as one
     * emoticon. It needs mTxtName to already exist, so getTxtViews allocates it first. The reader
     * is closed in the finally block whether or not reading fails.
     */
    private void getTxtExpression() {
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.txt_emotions);
        //读取raw中的txt文件
        InputStreamReader streamReader = null;
        try {
            streamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(streamReader);
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // Blank lines come back from readLine as empty strings and are added as items too.
                mTxtName.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.StreamUtil.close(reader);
        }
    }


    /**
     * Both lists are recreated on each call, so rereading the resource does not append duplicates.
     */
    public List<View> getTxtViews(TxtClickCallBack txtClickCallBack) {
        mTxtViews = new ArrayList<View>();
        mTxtName = new ArrayList<String>();

        // Must run before the loop, because each text adapter slices mTxtName in its constructor.
        getTxtExpression();

        // For example, 30 lines gives 30 % 12 = 6 > 0, so 30 / 12 + 1 = 3 pages, and the last page
        // holds 6 items.
        mTxtPageNum = mTxtName.size() % TXT_PAGE_SIZE > 0 ? mTxtName.size() / TXT_PAGE_SIZE + 1 : mTxtName
                .size() / TXT_PAGE_SIZE;

        for (int i = 0; i < mTxtPageNum; i++) {

            PhotoUpdataGridView gridView = new PhotoUpdataGridView(mContext);

            gridView.setNumColumns(4);

            PhotoUpdataTxtAdapter adapter = new PhotoUpdataTxtAdapter(mContext, i, txtClickCallBack);

            gridView.setAdapter(adapter);

            mTxtViews.add(gridView);

        }

        return mTxtViews;
    }


    private class PhotoUpdataEMojiAdapter extends BaseAdapter {


        private Context mContext;
        private LayoutInflater mInflater;
        private List<String> mKeys;
        private EMojiClickCallBack mCallBack;


        public PhotoUpdataEMojiAdapter(Context context, int pageIndex, List<String> keys, EMojiClickCallBack emojiClickCallBack) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mCallBack = emojiClickCallBack;
            // Page 2 copies indices 42 to 62. The bound i < keys.size() stops the last page early,
            // so it may hold fewer than 21 keys.
            mKeys = new ArrayList<String>();
            //根据页面来添加
            for (int i = pageIndex * EMOJI_PAGE_SIZE; i < (pageIndex + 1) * EMOJI_PAGE_SIZE && i < keys.size(); i++) {
                mKeys.add(keys.get(i));
            }
        }

        @Override
        public int getCount() {
            return mKeys != null ? mKeys.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the key; the key reaches callers only through the
            // click callback.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Reuses a recycled cell through the ViewHolder kept in its tag, so inflation and
            // findViewById happen only for new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.send_note_expression_item, null);
                // Makes the inflated cell fill its grid slot.
                convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)); // 行高
                holder.emoji = (ImageView) convertView.findViewById(R.id.send_note_express_emoji);
                holder.emoji.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String key = mKeys.get(position);
            // value is used as the drawable resource name looked up in the com.vellefen.plus
            // package, and value_s is the string handed to the callback along with the key.
            String value = mExpressionList.getValue(key);
            final String value_s = mExpressionList.getValue_s(key);
            final int resId = mContext.getResources().getIdentifier(value, "drawable", "com.vellefen.plus");
            final Drawable drawable = mContext.getResources().getDrawable(resId);
            holder.emoji.setImageDrawable(drawable);
            // Sets a fully transparent background (alpha 0) on every bind.
            convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            // The listener is set again on each bind so that a recycled cell reports its current
            // key, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.emojiCallBack(key, value_s);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView emoji;
        }
    }

    /**
     * Gets the tapped emoji's key and the ExpressionList getValue_s value for that key.
     */
    public interface EMojiClickCallBack {
        public void emojiCallBack(String key, String value);
    }


    private class PhotoUpdataTxtAdapter extends BaseAdapter {


        private Context mContext;
        private LayoutInflater mInflater;
        private List<String> mTxts;
        private TxtClickCallBack mCallBack;


        public PhotoUpdataTxtAdapter(Context context, int pageIndex, TxtClickCallBack callBack) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mCallBack = callBack;
            mTxts = new ArrayList<String>();
            // Slices the outer mTxtName the same way as the emoji pages, 12 items per page, so it
            // depends on getTxtExpression having already filled it.
            for (int i = pageIndex * TXT_PAGE_SIZE; i < (pageIndex + 1) * TXT_PAGE_SIZE && i < mTxtName.size(); i++) {
                mTxts.add(mTxtName.get(i));
            }
        }

        @Override
        public int getCount() {
            return mTxts != null ? mTxts.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // This adapter does not expose items by position; the tapped text is delivered only
            // through TxtClickCallBack.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.send_note_expression_item, null);
                // The same item layout serves both pickers: this adapter shows only the text view,
                // and the emoji adapter shows only the image view.
                holder.txt = (TextView) convertView.findViewById(R.id.send_note_express_txt);
                holder.txt.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String string = mTxts.get(position);

            holder.txt.setText(string);

            // Captures this cell's string, replacing any listener a recycled view carried from an
            // earlier position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallBack.txtCallBack(string);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView txt;
        }
    }

    /**
     * Gets the tapped emoticon's text exactly as read from its line in the resource.
     */
    public interface TxtClickCallBack {
        public void txtCallBack(String text);
    }
}
