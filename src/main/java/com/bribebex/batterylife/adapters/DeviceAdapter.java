/*
 * Binds a list of DeviceInfo items into rows that act as section headers or detail rows. An item
 * of type 0 shows its name in the header layout, while any other type shows its name and info in
 * the child layout. A spacer under a row closes a section, so it is visible when the next item is
 * a header or when no next item exists.
 */
package com.bribebex.batterylife.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.entity.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ItemDeviceViewHolder> {

    /**
     * Positions index straight into this list for both the item count and binding.
     */
    private List<DeviceInfo> arrayList;
    private MainActivity mainActivity;

    public DeviceAdapter(List<DeviceInfo> arrayList, MainActivity mainActivity) {
        this.arrayList = arrayList;
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public ItemDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View viewItem = LayoutInflater.from(mainActivity).inflate(R.layout.item_device_detail, viewGroup, false);
        return new ItemDeviceViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemDeviceViewHolder itemDeviceViewHolder, int position) {
        DeviceInfo deviceInfo = arrayList.get(position);
        // Both texts get the name, but only one of the two layouts below stays visible.
        itemDeviceViewHolder.mTextViewRoot.setText(deviceInfo.getName());
        itemDeviceViewHolder.mTextViewName.setText(deviceInfo.getName());
        itemDeviceViewHolder.mTextViewContent.setText(deviceInfo.getInfo());
        // Type 0 marks a section header; every other type is a detail row.
        if (deviceInfo.getType() == 0) {
            itemDeviceViewHolder.mRelativeLayoutRoot.setVisibility(View.VISIBLE);
            itemDeviceViewHolder.mRelativeLayoutChild.setVisibility(View.GONE);
        } else {
            itemDeviceViewHolder.mRelativeLayoutRoot.setVisibility(View.GONE);
            itemDeviceViewHolder.mRelativeLayoutChild.setVisibility(View.VISIBLE);
        }
        // The spacer shows when the next item starts a new section, or after the last item.
        try {
            // For types [0,1,1,0,1], the spacer shows at positions 2 and 4 and stays hidden at 0,
            // 1 and 3.
            if (arrayList.get(position + 1).getType() == 0) {
                itemDeviceViewHolder.mRelativeLayoutTemp.setVisibility(View.VISIBLE);
            } else {
                itemDeviceViewHolder.mRelativeLayoutTemp.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // On the last row, get(position + 1) throws an index exception, and this branch turns
            // that into a visible spacer.
            itemDeviceViewHolder.mRelativeLayoutTemp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ItemDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewName;
        private TextView mTextViewContent;
        private TextView mTextViewRoot;
        private RelativeLayout mRelativeLayoutChild, mRelativeLayoutRoot, mRelativeLayoutTemp;

        public ItemDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextViewName = itemView.findViewById(R.id.tvName);
            mTextViewContent = itemView.findViewById(R.id.text_content);
            mTextViewRoot = itemView.findViewById(R.id.text_root);

            mRelativeLayoutChild = itemView.findViewById(R.id.relative_child);
            mRelativeLayoutRoot = itemView.findViewById(R.id.relative_root);
            mRelativeLayoutTemp = itemView.findViewById(R.id.relative_temp);

        }
    }
}
