/*
 * Adapts a list of NativeMAdDetails to rows, with the row layout left to subclasses. Each row's
 * holder looks up an icon view and a title view by id when it is created. Binding fills whichever
 * of them exists from the item at that position.
 */
package androidx.appsupport.madnetwork.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appsupport.madnetwork.ads.AdImageLoader;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.BaseListAdapter;
import unnamed.ProgressListAdapter;
import com.daldeza.mp3ringtones.R;

abstract class AdItemAdapter extends ProgressListAdapter<NativeMAdDetails> {

    AdItemAdapter(Context context){
        super(context);
    }

    protected abstract int getItemLayoutId();

    @Override
    public BaseListAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attachToRoot is false because the
        // RecyclerView attaches the row itself.
        return new AdViewHolder(LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        NativeMAdDetails adDetails = getItem(position);
        // A null item or a holder of another class is left untouched.
        if(adDetails != null && holder instanceof AdViewHolder){
            AdViewHolder adHolder = (AdViewHolder) holder;
            // Either view may be missing from a custom layout, so each is checked. A failure while
            // setting the title is swallowed, so the icon still loads.
            if(adHolder.titleView != null){
                try {
                    adHolder.titleView.setText(adDetails.getTitle());
                } catch (Throwable t) {
                }
            }
            if(adHolder.iconView != null){
                AdImageLoader.load(adDetails.getIconUrl(), adHolder.iconView);
            }
        }
    }

    private class AdViewHolder extends BaseListAdapter.ItemViewHolder {

        private ImageView iconView;
        private TextView titleView;

        AdViewHolder(View itemView){
            super(itemView);
            iconView = itemView.findViewById(R.id.mad_ad_icon);
            titleView = itemView.findViewById(R.id.mad_ad_title);
        }

    }

}
