/*
 * Base adapter for auto-complete lists. It filters items by a search string that a subclass
 * extracts from each item. On the first filter pass the current items are copied into
 * mOriginalValues under mLock, and every later pass filters that copy. publishResults then
 * replaces mObjects with the result. Query text that passes StringUtil.strStartWithLetter is
 * matched against the strings StringUtil.convertPinyinStr returns for the item text, and any other
 * query is matched against the lowercased text directly. Subclasses build rows in
 * createViewFromResource and supply each item's text in getAutoCompleteTextListFromData, which
 * also becomes the text used for a chosen result.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PinyinAutoCompleteListAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * At first this is the constructor's list by reference. After any filter pass it is a new list
     * built by the filter.
     */
    private List<T> mObjects;
    private final Object mLock = new Object();
    private ArrayFilter mFilter;
    /**
     * Stays null until the first filter pass. After that the snapshot is the source for all
     * filtering, so items added to the caller's list later are not searched.
     */
    private ArrayList<T> mOriginalValues;

    public PinyinAutoCompleteListAdapter(List<T> objects){
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int i) {
        return mObjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View currView, ViewGroup viewGroup) {
        return createViewFromResource(i, currView, viewGroup);
    }

    abstract protected View createViewFromResource(int i, View currView, ViewGroup viewGroup);

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so each adapter has a single filter and snapshot.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    protected abstract String getAutoCompleteTextListFromData(T t);

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    private class ArrayFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            LogUtil.d("zzf", "performFiltering constraint = " + constraint);
            FilterResults results = new FilterResults();
            if (mOriginalValues == null) {
                synchronized(mLock) {
                    mOriginalValues = new ArrayList<T>(mObjects);
                }
            }

            // A null or empty query returns a copy of every original item, which resets the list.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<T>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both the query and each item's text are lowercased, so matching ignores case.
                String filterString = constraint.toString().toLowerCase();
                ArrayList<T> values;
                synchronized (mLock) {
                    values = new ArrayList<T>(mOriginalValues);
                }
                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<T>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = getAutoCompleteTextListFromData(value).toLowerCase();

                    if(StringUtil.strStartWithLetter(filterString)){
                        List<String> pinyinList = StringUtil.convertPinyinStr(valueText, "");
                        int num = pinyinList.size();
                        for(int j = 0; j < num; j++){
                            String pinyinText = pinyinList.get(j);
                            LogUtil.d("zzf", "pinyinText = "+pinyinText);
                            // An item is kept as soon as any of its pinyin strings contains the
                            // query anywhere, and the break stops it being added twice.
                            if(pinyinText.contains(filterString)){
                                newValues.add(value);
                                break;
                            }
                        }
                    }else {
                        // First match against the whole, non-splitted value
                        if (valueText.startsWith(filterString) || valueText.contains(filterString)) {
                            newValues.add(value);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(filterString)) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }
            LogUtil.d("zzf", "performFiltering results.size = "+results.count);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (List<T>) results.values;
            // With zero matches the adapter is invalidated instead of changed, which tells the
            // list widget that the data is no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The chosen item's text from the subclass becomes the string placed in the text
            // field.
            return getAutoCompleteTextListFromData((T)resultValue);
        }
    }
}
