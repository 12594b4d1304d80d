package com.RalriNor.AndroidMobileClient.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardHistory;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Event cards of the history screen: icon by category (2 refill, 1 repair, 4 tuning, 3 other),
 * title, place, date, mileage, price and, for a refill, the amount of fuel. Selected cards show
 * the selected background and a check icon. The search (getFilter) keeps the cards whose title
 * (toString) contains the typed text, ignoring case; an empty text shows the whole list again.
 * A native ad, when NativeAdsUtils has one for a position, shows below that card, so list
 * positions stay card positions.
 */
public class HistoryAdapter extends BaseAdapter implements Filterable {

    private final Activity mActivity;
    private final LayoutInflater mInflater;

    /**
     * The fragment's list, filtered by category there.
     */
    private ArrayList<DNCardHistory> mList;
    /**
     * Search results, or null while no search text is set.
     */
    private ArrayList<DNCardHistory> mSearchList;

    private final Set<Integer> mSelectedPositions = new HashSet<>();
    private DNCar mCar;
    private NativeAdsUtils mNativeAdsUtils;
    private Filter mFilter;

    /**
     * The car and the category filter also reach the adapter later: the car through
     * setCurrentDNCar, the category as the content of the list.
     */
    public HistoryAdapter(Activity activity, ArrayList<DNCardHistory> list, int carId, int filter) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mList = list;
    }

    private ArrayList<DNCardHistory> shownList() {
        return mSearchList != null ? mSearchList : mList;
    }

    @Override
    public int getCount() {
        return shownList().size();
    }

    @Override
    public Object getItem(int position) {
        return shownList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setList(ArrayList<DNCardHistory> list) {
        mList = list;
        mSearchList = null;
        notifyDataSetChanged();
    }

    public void setCurrentDNCar(DNCar car) {
        mCar = car;
    }

    public void setNativeAdsManager(NativeAdsUtils nativeAdsUtils) {
        mNativeAdsUtils = nativeAdsUtils;
    }

    public void selectItem(int position) {
        mSelectedPositions.add(position);
    }

    public void unselectItem(int position) {
        mSelectedPositions.remove(position);
    }

    public void clearSelection() {
        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.history_list_item, parent, false);
            holder = new ViewHolder();
            holder.cardLayout = convertView.findViewById(R.id.history_list_element_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.history_elem_icon);
            holder.title = (TextView) convertView.findViewById(R.id.history_elem_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.history_elem_subtitle);
            holder.date = (TextView) convertView.findViewById(R.id.history_elem_date);
            holder.mileage = (TextView) convertView.findViewById(R.id.history_elem_mileage);
            holder.price = (TextView) convertView.findViewById(R.id.history_elem_price);
            holder.amount = (TextView) convertView.findViewById(R.id.history_elem_amount);
            holder.adContainer = convertView.findViewById(R.id.ad_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DNCardHistory card = (DNCardHistory) getItem(position);
        boolean selected = mSelectedPositions.contains(position);
        holder.cardLayout.setBackgroundResource(selected
                ? R.drawable.background_history_selected_card : R.drawable.background_history_card);
        holder.icon.setBackgroundResource(selected ? R.drawable.dn_12_ic_list_check : getIconResource(card.getCategory()));

        holder.title.setText(TextUtils.isEmpty(card.getActionTitle())
                ? mActivity.getString(getCategoryName(card.getCategory())) : card.getActionTitle());
        String subTitle = card.getCategory() == 2 ? card.getSubTitle() : card.getEventIssuer();
        holder.subTitle.setText(subTitle);
        holder.subTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        holder.date.setText(Utils.dateStringFromTimeStamp(card.getActionDate()));

        String odometerUnit = mCar != null ? mCar.getOdometerTypeName() : mActivity.getString(R.string.km);
        holder.mileage.setText(card.getMileage() + " " + odometerUnit);
        String currency = mCar != null ? mCar.getCurrencyName() : "";
        holder.price.setText((Utils.formatDoubleToString(card.getPrice()) + " " + currency).trim());
        if (card.getCategory() == 2) {
            String fuelUnit = mActivity.getString(mCar != null && mCar.getFuelUnitType() == 2 ? R.string.us_gallon : R.string.liter);
            holder.amount.setText(Utils.formatDoubleToString(card.getLitersAmount()) + " " + fuelUnit);
            holder.amount.setVisibility(View.VISIBLE);
        } else {
            holder.amount.setVisibility(View.GONE);
        }

        UnifiedNativeAd ad = mNativeAdsUtils != null ? mNativeAdsUtils.getItem(position) : null;
        if (ad == null) {
            holder.adContainer.setVisibility(View.GONE);
        } else {
            holder.adContainer.setVisibility(View.VISIBLE);
            ((TemplateView) holder.adContainer.findViewById(R.id.my_template)).setNativeAd(ad);
        }
        return convertView;
    }

    private static int getIconResource(int category) {
        switch (category) {
            case 1:
                return R.drawable.dn_12_ic_list_repair;
            case 2:
                return R.drawable.dn_12_ic_list_fuel;
            case 4:
                return R.drawable.dn_12_ic_list_tuning;
            default:
                return R.drawable.dn_12_ic_list_misc;
        }
    }

    private static int getCategoryName(int category) {
        switch (category) {
            case 1:
                return R.string.repair;
            case 2:
                return R.string.refill;
            case 4:
                return R.string.tune;
            default:
                return R.string.other;
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    if (constraint == null || constraint.toString().trim().isEmpty()) {
                        return results;
                    }
                    String query = constraint.toString().trim().toLowerCase(Locale.getDefault());
                    ArrayList<DNCardHistory> found = new ArrayList<>();
                    for (DNCardHistory card : new ArrayList<>(mList)) {
                        String title = card.toString();
                        if (title != null && title.toLowerCase(Locale.getDefault()).contains(query)) {
                            found.add(card);
                        }
                    }
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mSearchList = (ArrayList<DNCardHistory>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }

    private static class ViewHolder {
        View cardLayout;
        ImageView icon;
        TextView title, subTitle, date, mileage, price, amount;
        View adContainer;
    }
}
