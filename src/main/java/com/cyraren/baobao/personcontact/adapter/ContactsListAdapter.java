/*
 * Adapts a list of Contacts to rows with an optional checkbox, a sortKey section letter and
 * divider, group text and a "new" badge. refreshData stores the caller's list by reference and
 * rebuilds a map from each distinct sortKey to its first position, for jumping to a section. The
 * check helpers change isChecked on the shared Contacts objects, so callers holding the same list
 * see the changes. Flags such as isShowResult and showCurrentNew are read on every bind, so set
 * them before the rows are drawn.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.BitmapHelp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.search.GroupSearchActivity;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ContactsListAdapter extends BaseAdapter {
    private List<Contacts> dataList;
    private List<String> sortkeyList;
    private HashMap<String, Integer> sortkeyMap;
    private Context context;
    private int mItemHeight;
    private boolean showCurrentNew = false;

    //是否可点击
    private boolean isSelect = false;
    /**
     * showGroup changes only through the two-argument refreshData.
     */
    private boolean showGroup = true;
    //是否搜索单选联系人调用
    private boolean isShowResult = false;

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isShowCurrentNew() {
        return showCurrentNew;
    }

    public void setIsShowResult(boolean isShowResult) {
        this.isShowResult = isShowResult;
    }

    public void setShowCurrentNew(boolean showCurrentNew) {
        this.showCurrentNew = showCurrentNew;
    }

    /**
     * 交互模式
     * {@link com.cyraren.baobao.personcontact.activity.search.GroupSearchActivity#MODE_COMMON}
     */
    private int mSearchMode = GroupSearchActivity.MODE_COMMON;

    public ContactsListAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode){
        mSearchMode = mode;
        // Only MODE_GROUP_CLASSIFY changes isSelect; setting MODE_COMMON afterwards leaves it on.
        if (mSearchMode == GroupSearchActivity.MODE_GROUP_CLASSIFY){
            isSelect = true;
        }
    }

    /**
     * With showCurrentNew, rows whose sortKey is "*" are not counted; for example, keys A, *, B
     * give 2. Every sortKey must then be non-null. Otherwise this equals getCount.
     */
    public int getDisplayCount() {
        int count = 0;

        if (showCurrentNew) {
            if (dataList == null)
                return count;

            for (int i = 0; i < dataList.size(); i++) {
                Contacts contacts = dataList.get(i);
                if (!contacts.sortKey.equalsIgnoreCase("*")) {
                    count++;
                }
            }
        } else {
            count = dataList != null ? dataList.size() : 0;
        }
        return count;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contacts_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Records the height of the last view bound; a view not yet laid out reports 0.
        mItemHeight = convertView.getHeight();
        holder.showData(dataList.get(position), position);

        return convertView;
    }

    public void checkItem(int position) {
        boolean isCheck = dataList.get(position).getIsChecked();
        dataList.get(position).setChecked(!isCheck);
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView checkbox;
        private ImageView head;
        private TextView zimuTv;
        private TextView name;
        private TextView groups;
        private View line;
        private TextView newsTv;

        ViewHolder(View v) {
            checkbox = (ImageView) v.findViewById(R.id.checkbox);
            head = (ImageView) v.findViewById(R.id.headImg);
            zimuTv = (TextView) v.findViewById(R.id.zimuTv);
            name = (TextView) v.findViewById(R.id.tv_name);
            groups = (TextView) v.findViewById(R.id.tv_groups);
            line = v.findViewById(R.id.line);
            newsTv = (TextView) v.findViewById(R.id.newsTv);
        }

        /**
         * A header shows at position 0 or where the key differs from the row before; a divider
         * shows where the next key is the same, or on the last row. For keys A, A, B, headers go
         * on rows 0 and 2 and dividers on rows 0 and 2. Row 0 is forced on because an out-of-range
         * neighbour reads as "#" and would hide a "#" header.
         */
        void showZimu(Contacts contacts, int position) {
            String lastCatalog = getSortKey(position - 1);
            String nextCatalog = getSortKey(position + 1);
            String catalog = getSortKey(position);

            int vis = !lastCatalog.equals(catalog) ? View.VISIBLE : View.GONE;
            if (position == 0) {
                vis = View.VISIBLE;
            }

            zimuTv.setText(catalog);
            zimuTv.setVisibility(vis);

            int vis2 = catalog.equals(nextCatalog) ? View.VISIBLE : View.GONE;
            if (position == getCount() - 1) {
                vis2 = View.VISIBLE;
            }

            line.setVisibility(vis2);
        }

        void showData(Contacts contacts, int position) {
            int cvis = isSelect ? View.VISIBLE : View.GONE;
            checkbox.setVisibility(cvis);

            if (isSelect) {
                checkbox.setVisibility(View.VISIBLE);

                // The checkbox image mirrors isChecked on each bind.
                if (contacts.isChecked)
                    checkbox.setImageResource(R.drawable.checkbox_frame_on);
                else
                    checkbox.setImageResource(R.drawable.checkbox_frame_in);
            }

            showZimu(contacts, position);

            BitmapHelp.display(context, head, contacts.headImgUrl, R.drawable.icon_default_head);
            name.setText(contacts.name);

            //显示单选结果
            if (!isShowResult) {
                // Empty group text is hidden, and showGroup false hides it in every case.
                String groups_ = contacts.getGroups();
                int groupsVis = TextUtils.isEmpty(groups_) ? View.GONE
                        : View.VISIBLE;
                groups.setText(groups_);
                groups.setVisibility(groupsVis);
                if (!showGroup) {
                    groups.setVisibility(View.GONE);
                }
                //如果显示一行是：(月份)列表
                if (showCurrentNew && contacts.isCurMonth()) {
                    if (position == 0) {
                        zimuTv.setText("本月最新");
                    } else {
                        zimuTv.setText(getSortKey(position));
                    }
                    //本月记录则显示"new"
                    if (contacts.sortKey.equalsIgnoreCase("*")) {
                        newsTv.setVisibility(View.VISIBLE);
                    } else {
                        newsTv.setVisibility(View.GONE);
                    }
                } else {
                    newsTv.setVisibility(View.GONE);
                }
            } else {
                // This runs after showZimu, so result mode overrides the header and divider that
                // showZimu set.
                zimuTv.setVisibility(View.GONE);
                groups.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
                newsTv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Out-of-range positions and null or empty keys all read as "#", so rows at the list ends
     * compare against "#".
     */
    private String getSortKey(int position) {
        String key = null;
        if (position < dataList.size() && position >= 0) {
            key = dataList.get(position).sortKey;
        }
        if (TextUtils.isEmpty(key)) {
            key = "#";
        }
        return key;
    }

    /**
     * caculateSort runs before the notify so the section map matches the new list when rows
     * redraw.
     */
    public void refreshData(List<Contacts> dataList) {
        this.dataList = dataList;
        caculateSort();
        notifyDataSetChanged();
    }

    public void refreshData(List<Contacts> dataList, boolean showGroup) {
        this.dataList = dataList;
        this.showGroup = showGroup;
        caculateSort();
        notifyDataSetChanged();
    }

    /**
     * Records each distinct raw key's first index in list order, then moves "#" to the end of the
     * key list. For keys B, #, B, C, the map is {B:0, #:1, C:3} and the list is [B, C, #]. Raw
     * keys are used here, so a null key stays null and does not become "#".
     */
    private void caculateSort() {
        sortkeyMap = new HashMap<>();
        sortkeyList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                String sortKey = dataList.get(i).sortKey;
                if (!sortkeyMap.containsKey(sortKey)) {
                    sortkeyMap.put(sortKey, i);
                    sortkeyList.add(sortKey);
                }
            }
        }
        if (sortkeyList.contains("#")) {
            sortkeyList.remove("#");
            sortkeyList.add("#");
        }

    }

    public List<String> getSortKeyList() {
        return sortkeyList;
    }

    public Map<String, Integer> getSortKeyMap() {
        return sortkeyMap;
    }

    /**
     * Returns -1 for an empty or unknown key. sortkeyMap is null until the first refreshData, so
     * call this only after that.
     */
    public int getSortKeyIndex(String sortKey) {
        if (!TextUtils.isEmpty(sortKey) && sortkeyMap.containsKey(sortKey)) {
            return sortkeyMap.get(sortKey);
        }
        return -1;
    }

    /**
     * Needs a non-null dataList, unlike isCheckedAll and getCheckedList.
     */
    public int getCheckCount() {
        int count = 0;
        for (Contacts contacts : dataList) {
            if (contacts.isChecked)
                count++;
        }
        return count;
    }

    public String getCheckIds() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked) {
                array.put(dataList.get(i).id);
            }
        }
        // Gives an empty string when nothing is checked, otherwise the ids as JSON array text.
        return array == null || array.length() <= 0 ? "" : array.toString();
    }

    public List<Contacts> getDataList() {
        return dataList;
    }

    /**
     * Returns false for a null list and true for an empty one.
     */
    public boolean isCheckedAll() {
        if (dataList == null)
            return false;

        for (Contacts c : dataList) {
            if (!c.isChecked)
                return false;
        }

        return true;
    }

    public void cancelAll() {
        if (dataList != null) {
            for (Contacts c : dataList) {
                c.isChecked = false;
            }
        }

        notifyDataSetChanged();
    }

    public void checkAll() {
        if (dataList != null) {
            for (Contacts c : dataList) {
                c.isChecked = true;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns a new list, which is empty when no data is set.
     */
    public List<Contacts> getCheckedList() {
        List<Contacts> list = new ArrayList<>();
        if (dataList == null)
            return list;

        for (Contacts c : dataList) {
            if (c.isChecked)
                list.add(c);
        }

        return list;
    }
}
