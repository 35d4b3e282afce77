/*
 * Binds RuntimeModel items into rows of an icon, a name and a data text. A divider line shows
 * under every row except the last, and it is set on each bind both ways.
 */
package com.bribebex.batterylife.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribebex.batterylife.R;
import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.entity.RuntimeModel;

import java.util.ArrayList;

public class RuntimeAdapter extends RecyclerView.Adapter<RuntimeAdapter.ItemRunViewHolder>{

    /**
     * Read by position at bind time and by the item count.
     */
    private ArrayList<RuntimeModel> arrayList;
    private MainActivity mainActivity;

    public RuntimeAdapter(ArrayList<RuntimeModel> arrayList, MainActivity mainActivity) {
        this.arrayList = arrayList;
        this.mainActivity = mainActivity;
    }

    @NonNull
    @Override
    public ItemRunViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent is used only for layout parameters; RecyclerView attaches the row itself.
        View viewItem = LayoutInflater.from(mainActivity).inflate(R.layout.item_list_runtime, viewGroup, false);
        return new ItemRunViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRunViewHolder itemRunViewHolder, int position) {
        RuntimeModel runtimeModel = arrayList.get(position);
        // getImage must return a drawable resource id, because it is set as the background rather
        // than the image.
        itemRunViewHolder.imgIcon.setBackgroundResource(runtimeModel.getImage());
        itemRunViewHolder.tvData.setText(runtimeModel.getData());
        itemRunViewHolder.tvName.setText(runtimeModel.getName());
        // The last item has no divider line below it.
        if (position == arrayList.size() - 1){
            itemRunViewHolder.line.setVisibility(View.GONE);
        } else {
            itemRunViewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size() ;
    }

    public class ItemRunViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgIcon;
        private TextView tvName, tvData;
        private View line;

        public ItemRunViewHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIconRuntime);
            tvName = itemView.findViewById(R.id.tvRuntime);
            tvData = itemView.findViewById(R.id.text_time_record_video);
            line = itemView.findViewById(R.id.lineView);

        }
    }
}
