/*
 * Lists station names held in SortModel objects, grouped by the upper-case first letter of each
 * name's pinyin from PingYinUtil. getView shows a letter header on a row only when its letter
 * differs from the previous row's, so the list must already be sorted by that letter for each
 * letter to head one group. Two lookups return the first row for a given letter, one from the
 * name's pinyin and one from the stored sort letters. setContacts swaps the list without calling
 * notifyDataSetChanged, so callers must do that for the list to redraw.
 */
package com.tg.traveldemo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.traveldemo.R;
import com.tg.traveldemo.entity.SortModel;
import com.tg.traveldemo.util.PingYinUtil;

import java.util.List;

/**
 * 根据列表中的站点名称构造列表adapter，将信息填充入ListView中去
 */
public class StationAdapter extends BaseAdapter {
    private List<SortModel> contacts;
    private Context context;

    public StationAdapter(Context context, List<SortModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }


    public void setContacts(List<SortModel> contacts) {
        this.contacts = contacts;
    }


    public List<SortModel> getContacts() {
        return contacts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show until setContacts supplies one.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the station
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contact_list_item, null);
            holder.tv_letter = (TextView) convertView
                    .findViewById(R.id.tv_letter);
            holder.tv_letter.setTextSize(18);
            holder.contact = (TextView) convertView.findViewById(R.id.contact);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // For names whose pinyin starts A, A, B, the header reads A on row 0, is hidden on row 1
        // and reads B on row 2.
        if (position == 0
                || !(getFirstLetter(contacts.get(position - 1).getName()))
                .equals(getFirstLetter(contacts.get(position).getName()))) {
            holder.tv_letter.setVisibility(View.VISIBLE);
            // Upper-casing the whole pinyin and then taking one character gives the same letter
            // getFirstLetter compares.
            holder.tv_letter.setText(PingYinUtil
                    .getPingYin(contacts.get(position).getName()).toUpperCase()
                    .substring(0, 1));
        } else {
            holder.tv_letter.setVisibility(View.GONE);
        }
        holder.contact.setText(contacts.get(position).getName());
        return convertView;
    }

    private class Holder {
        TextView tv_letter;
        TextView contact;

    }

    /**
     * 获取首字母
     */
    private String getFirstLetter(String str) {
        // A null name gives null; otherwise the name's pinyin must have at least one character for
        // substring(0, 1).
        return str == null ? null : PingYinUtil.getPingYin(str).substring(0, 1)
                .toUpperCase();
    }

    /**
     * Scans from the top and returns the index of the first contact whose upper-cased pinyin
     * starts with the given letter, skipping empty pinyin, or -1 when none matches.
     */
    public int getSectionForPosition(char section) {
        String letters=null;
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                letters=PingYinUtil.getPingYin(contacts.get(i).getName());
                if(!TextUtils.isEmpty(letters)){
                    if (letters.toUpperCase().charAt(0) == section) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same search by each contact's stored sort letters, comparing the char with the int code,
     * e.g. 65 for 'A'; sort letters must be non-empty, and -1 means no match.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }
}
