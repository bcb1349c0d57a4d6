/*
 * Renders the custom task rows, whose look depends on each task's status and on the adapter-wide
 * deleteMode flag. Finished tasks show the template name with no status icon or action text.
 * Failed tasks offer delete, and other tasks offer cancel with a title for making, review or
 * queue. In delete mode every row shows a checkbox filled from item.isDelSelect, and the action
 * text of unfinished rows is hidden.
 */
package com.ks.videoedit.adapter;

import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.CustomTaskEntity;

import media.util.TimeFormatUtils;

import java.util.List;

public class DakaCamCustomTasksAdapter extends BaseQuickAdapter<CustomTaskEntity, BaseViewHolder> implements LoadMoreModule {
    /**
     * Read on every bind, so a change reaches only rows bound after it.
     */
    private boolean deleteMode;
    public DakaCamCustomTasksAdapter(List<CustomTaskEntity> data) {
        super(R.layout.dakacam_item_task_layout,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, CustomTaskEntity item) {
        ImageView imageView = holder.getView(R.id.item_task_img);
        GlideImageLoader.loadImage(imageView.getContext(),item.coverUrl,imageView);
        // Success is checked first, so when isSuccess returns true, none of the other status
        // checks are consulted.
        if(item.isSuccess()) {//制作完成
            // BaseViewHolder.setVisible(false) makes the view invisible, so it keeps its layout
            // space, whereas setGone removes it from layout.
            holder.setVisible(R.id.item_task_operate, false);
            holder.setText(R.id.item_task_title, item.getTemplateName());
            holder.setGone(R.id.item_task_state_img, true);
        }
        else//未完成
        {
            holder.setGone(R.id.item_task_state_img, false);
            // In delete mode the cancel or delete action is hidden and only the checkbox is
            // offered.
            holder.setVisible(R.id.item_task_operate, ! deleteMode);
            if(item.isMakeFail()){//失败 显示删除
                holder.setText(R.id.item_task_operate, R.string.custom_task_delete);
                holder.setText(R.id.item_task_title, R.string.custom_failed);
                holder.setImageResource(R.id.item_task_state_img, R.mipmap.daka_custom_icon_fail);
            }else {//其它显示取消
                holder.setText(R.id.item_task_operate, R.string.custom_cancel);
                holder.setImageResource(R.id.item_task_state_img, R.mipmap.daka_custom_icon_wait);
                if (item.isMaking()) {
                    holder.setText(R.id.item_task_title, R.string.custom_making);
                }else if(item.isReview()){
                    holder.setText(R.id.item_task_title, R.string.custom_review);
                }
                else if (item.isQueue()) {
                    holder.setText(R.id.item_task_title, R.string.custom_queue);
                }
            }
        }
        // Applies to every row whatever its status, so all rows gain or lose the checkbox
        // together.
        holder.setGone(R.id.delete_check_box, ! deleteMode);
        holder.setText(R.id.item_task_desc, item.msg);
        holder.setText(R.id.item_task_duration, TimeFormatUtils.formatDuration(item.duration));
        AppCompatCheckBox checkBox = holder.findView(R.id.delete_check_box);
        if(checkBox != null){
            // The checked state is restored from the item on each bind because views are recycled;
            // the entity, not the checkbox, holds the selection.
            checkBox.setChecked(item.isDelSelect);
        }
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        // This only sets the flag, so the caller has to refresh the list for visible rows to
        // switch.
        this.deleteMode = deleteMode;
    }
}
