/*
 * Binds each DakaCamVipPayType to a price-option row, styled by two flags. The item's select flag
 * chooses the highlighted or the normal background and text colors. The adapter-wide higherMode
 * chooses between the higher and pro drawables for the selected background and for the tag.
 * getSelectedIndex scans the data for the first selected item.
 */
package com.ks.pay;

import android.graphics.Color;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syridor.pay.R;

import java.util.List;

public class DakaCamOldCashierAdapter extends BaseQuickAdapter<DakaCamVipPayType, BaseViewHolder> {

    /**
     * Read on every bind, so a change affects rows bound after it.
     */
    private boolean higherMode;

    public DakaCamOldCashierAdapter(List<DakaCamVipPayType> list) {
        super(R.layout.dakacam_pay_item_type, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DakaCamVipPayType payType) {
        if (payType.select) {
            if(higherMode) {
                baseViewHolder.setBackgroundResource(R.id.vip_pay_type_content, R.drawable.dakacam_pay_higher_select_shape);
            }else{
                baseViewHolder.setBackgroundResource(R.id.vip_pay_type_content, R.drawable.dakacam_pay_pro_select_shape);
            }
            baseViewHolder.setTextColor(R.id.vip_pay_per, Color.parseColor("#FFBFBFBF"));
            baseViewHolder.setTextColor(R.id.vip_pay_currency, Color.WHITE);
            baseViewHolder.setTextColor(R.id.vip_pay_money, Color.WHITE);
            baseViewHolder.setTextColor(R.id.vip_pay_type_title, Color.WHITE);
        } else {
            // Unselected rows use the pro normal shape in both modes; only selected rows and tags
            // depend on higherMode.
            baseViewHolder.setBackgroundResource(R.id.vip_pay_type_content, R.drawable.dakacam_pay_pro_normal_shape);
            baseViewHolder.setTextColor(R.id.vip_pay_per, Color.parseColor("#FF8C8C8C"));
            baseViewHolder.setTextColor(R.id.vip_pay_currency, Color.parseColor("#FFD9D9D9"));
            baseViewHolder.setTextColor(R.id.vip_pay_money, Color.parseColor("#FFD9D9D9"));
            baseViewHolder.setTextColor(R.id.vip_pay_type_title, Color.parseColor("#FFD9D9D9"));
        }
        // For a null or empty tag the view is hidden, but it still gets its background and text
        // below.
        baseViewHolder.setGone(R.id.vip_pay_tag, TextUtils.isEmpty(payType.tag));
        if(higherMode) {
            baseViewHolder.setBackgroundResource(R.id.vip_pay_tag, R.drawable.dakacam_pay_item_higher_tag);
        }else{
            baseViewHolder.setBackgroundResource(R.id.vip_pay_tag, R.drawable.dakacam_pay_item_pro_tag);
        }
        baseViewHolder.setText(R.id.vip_pay_tag, payType.tag);
        baseViewHolder.setText(R.id.vip_pay_per, payType.actualPayTip);
        baseViewHolder.setText(R.id.vip_pay_money, payType.payUnit);
        baseViewHolder.setText(R.id.vip_pay_type_title, payType.title);
    }

    public int getSelectedIndex(){
        getData();
        // Returns the first index whose select is set, for example 1 for flags [false, true,
        // true]. It returns 0 when nothing is selected or the list is empty.
        for (int i = 0, size = getData().size(); i < size; i++) {
            DakaCamVipPayType payType = getData().get(i);
            if(payType.select){
                return i;
            }
        }
        return 0;
    }

    public void setHigherMode(boolean higherMode) {
        this.higherMode = higherMode;
    }
}
