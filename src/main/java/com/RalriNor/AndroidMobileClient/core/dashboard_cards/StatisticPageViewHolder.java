/*
 * Holds the six widgets of one statistics pager page. They are looked up once from the inflated
 * page view, so StatisticPagerCard's page fillers can set the icon, the newest value and its
 * header, the earlier period's label and value, and the comparison arrow without repeated
 * findViewById calls.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;

class StatisticPageViewHolder {
    TextView monthText;
    TextView monthValueText;
    TextView prevMonthText;
    TextView prevMonthValueText;
    ImageView statisticIconImage;
    ImageView arrowImageView;

    StatisticPageViewHolder(View itemView) {
        statisticIconImage = (ImageView) itemView.findViewById(R.id.statistic_icon);
        arrowImageView = (ImageView) itemView.findViewById(R.id.statist_arrow);
        monthText = (TextView) itemView.findViewById(R.id.text_month);
        monthValueText = (TextView) itemView.findViewById(R.id.value_text);
        prevMonthText = (TextView) itemView.findViewById(R.id.prev_text_month);
        prevMonthValueText = (TextView) itemView.findViewById(R.id.prev_value_text);
    }
}
