/*
 * Lists favourite categories as rows and reports taps to a FavourActionIntrerface, which must be
 * set before any row is clicked. setData appends categories and, when isIncludeNew is true, a
 * synthetic last entry titled with the "new" label. In that mode a row with getFavour() == 1 shows
 * a check and calls deleteFavour when tapped, other rows call createFavour, and the last row calls
 * newFavour. Without the new entry, tapping any row shows its check and calls newFavour.
 */
package com.vellefen.plus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.plus.R;
import com.vellefen.plus.model.Favour;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FavourAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    List<Favour> list = new ArrayList<Favour>();
    boolean isChecked;
    boolean mIsIncludeNew;
    /**
     * Read when the adapter is constructed, so the application's static context must already be
     * set by then.
     */
    String newLableStr = VellefenPlusApplication.context.getResources().getString(R.string.title_new_lable);
    FavourActionIntrerface favourAction;

    public FavourAdapter(LayoutInflater mInflater) {
        this.mInflater = mInflater;
    }

    /**
     * Appends to the current list without clearing it and does not call notifyDataSetChanged. For
     * example, 3 favours with isIncludeNew true give 4 rows, the last being the synthetic entry.
     */
    public void setData(List<Favour> favours, boolean isIncludeNew) {
        list.addAll(favours);
        this.mIsIncludeNew = isIncludeNew;
        if (isIncludeNew) {
            addNewFavour();
        }
    }

    /**
     * The synthetic entry has only its category name set.
     */
    private void addNewFavour() {
        Favour newFavour = new Favour();
        newFavour.setCat_name(newLableStr);
        list.add(newFavour);
    }

    public FavourActionIntrerface getFavourAction() {
        return favourAction;
    }

    public void setFavourAction(FavourActionIntrerface favourAction) {
        this.favourAction = favourAction;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final Favour favour = list.get(pos);
        LogUtil.debugLog(this, "getView", "--favour position==" + pos + "--list.size==" + list.size());
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.favour_list_item, null);
            holder.name = (TextView) view.findViewById(R.id.favour_list_item_name);
            holder.noteCount = (TextView) view.findViewById(R.id.favour_list_item_note_count);
            holder.unchecked = (ImageView) view.findViewById(R.id.favour_list_item_unchecked);
            holder.checked = (ImageView) view.findViewById(R.id.favour_list_item_checked);
            holder.sp = (TextView) view.findViewById(R.id.favour_list_item_sp);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Hides the separator under the last row only.
        if(pos == list.size() - 1){
            holder.sp.setVisibility(View.GONE);
        }else{
            holder.sp.setVisibility(View.VISIBLE);
        }
        holder.name.setText(favour.getCat_name());

        if (mIsIncludeNew) {
            holder.noteCount.setText(favour.getNote_count() + "");
            if (favour.getFavour() == 1) {
                holder.checked.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon changes at once, but the favour's getFavour() value is not
                        // updated, so a later rebind shows the state held in the data.
                        favourAction.deleteFavour(favour);
                        holder.checked.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.checked.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        favourAction.createFavour(favour);
                        holder.checked.setVisibility(View.VISIBLE);
                    }
                });
            }

            //最后一项为新建收藏
            if(pos == list.size() - 1){
                // This check runs after the favour check above so its icon and listener replace
                // those for the last row. For example, with 4 rows, position 3 always gets
                // newFavour.
                holder.checked.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        favourAction.newFavour(favour);
                    }
                });
            }
        } else {
            // With no synthetic entry, every row starts unchecked whatever getFavour() returns.
            holder.checked.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checked.setVisibility(View.VISIBLE);
                    favourAction.newFavour(favour);
                }
            });
        }
        return view;
    }

    public interface FavourActionIntrerface {
        public void deleteFavour(Favour favour);

        public void createFavour(Favour favour);

        public void newFavour(Favour favour);
    }

    class ViewHolder {
        TextView name;
        TextView noteCount;
        ImageView unchecked;
        ImageView checked;
        TextView sp;
    }
}
