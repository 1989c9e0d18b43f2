/*
 * Feeds the services grid: each cell shows one item's icon and title, and the service id stands in
 * as the item id. Cells are reused whenever the grid passes one back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.R;

import java.util.List;

/** The services grid: an icon and a title per item. */
public class ServiceGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ServiceItem> items;

    public ServiceGridAdapter(Context context, List<ServiceItem> items, String filter) {
        this.context = context;
        // Keeps the caller's list itself, so the grid reflects changes to it after
        // notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ServiceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A tap listener's id argument is the service id, not the row position.
        return items.get(position).getServiceId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell passed back by the grid is reused and only its icon and title are overwritten;
        // otherwise a new one is inflated without attaching it to the parent.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_service, parent, false);
        ((ImageView) cell.findViewById(R.id.service_icon)).setImageResource(items.get(position).getIconRes());
        ((TextView) cell.findViewById(R.id.service_title)).setText(items.get(position).getTitle());
        return cell;
    }
}
