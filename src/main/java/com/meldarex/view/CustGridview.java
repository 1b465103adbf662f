/*
 * A vertical layout holding a three-column grid of Food items, each with a name, price, image and
 * a tappable selection indicator. Callers hand in the full list with setAllData and the selected
 * list with setSelData, then call setNotifyDataSetChanged to redraw. The adapter keeps its own
 * reference to the full list, while its count and the selection check read the outer allDataList,
 * so setAllData keeps the two in step. A tap on an item's indicator is passed to the registered
 * OnSelClickListener with the item position.
 */
package com.meldarex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarex.app.R;
import com.meldarex.imageloader.ImageLoaders;
import com.meldarex.model.Food;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CustGridview extends LinearLayout {

  private GridViewAdapter gridViewAdapter;
  /**
   * This holds the caller's own list without copying it, so delSelData clears that same list.
   */
  private ArrayList<?> selDataList;
  private ArrayList<?> allDataList;
  private OnSelClickListener onSelClickListener;

  public CustGridview(Context context) {
    super(context);
    initView(context);
  }

  public CustGridview(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CustGridview(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context mContext) {
    this.setOrientation(LinearLayout.VERTICAL);
    GridView gridView = new GridView(mContext);
    gridView.setNumColumns(3);
    // allDataList is still null while the constructor runs, so the adapter starts empty until
    // setAllData supplies a list.
    gridViewAdapter = new GridViewAdapter(mContext, allDataList);
    gridView.setAdapter(gridViewAdapter);
    this.addView(gridView);
  }

  public void setNotifyDataSetChanged() {
    if (gridViewAdapter != null) {
      gridViewAdapter.notifyDataSetChanged();
    }
  }

  public void delSelData() {
    if (selDataList != null) {
      selDataList.clear();
      setNotifyDataSetChanged();
    }
  }

  /**
   * This updates both the outer field and the adapter's list but does not redraw; call
   * setNotifyDataSetChanged afterwards.
   */
  public void setAllData(ArrayList<Food> list) {
    this.allDataList = list;
    if (gridViewAdapter != null) {
      gridViewAdapter.list = list;
    }
  }

  public void setSelData(ArrayList<?> list) {
    this.selDataList = list;
  }

  private class GridViewAdapter extends BaseAdapter {

    private List<Food> list;
    private Drawable unDrawable,selDrawable;

    public GridViewAdapter(Context mContext, ArrayList<?> allDataList) {
      inflater = LayoutInflater.from(mContext);
      this.list = (List<Food>) allDataList;
      unDrawable = mContext.getResources().getDrawable(R.drawable.checked_03);
      selDrawable = mContext.getResources().getDrawable(R.drawable.check_true);
    }

    private LayoutInflater inflater;

    @Override
    public int getCount() {
      // The count comes from the outer list while getView reads the adapter's list; both must hold
      // the same data or positions mismatch.
      return allDataList != null ? allDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return allDataList != null ? allDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        // The holder constructor finds only the indicator view; the other views are looked up
        // here, and the holder is reused on recycled rows.
        convertView = inflater.inflate(R.layout.menu_gridview_one_item_sucess, null);
        holder = new ViewHolder(convertView);

        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
        holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);

        convertView.setTag(holder);
        convertView.setTag(holder);
      } else
        holder = (ViewHolder) convertView.getTag();
      if(list!=null  && list.size()>0){
        float price = 0.0f;
        // When price is null or empty, the suggested price is used instead; for example, a null
        // price with suggestPrice "2.5" shows "2.5" and "*2.5", and with both empty it shows "0.0"
        // and "*0".
        if (list.get(position).getPrice() != null && !list.get(position).getPrice().toString().equals(""))
          price = Float.valueOf(list.get(position).getPrice().toString());
        else if (list.get(position).getSuggestPrice() != null && !list.get(position).getSuggestPrice().toString().equals(""))
          price = Float.valueOf(list.get(position).getSuggestPrice().toString());

        holder.tv_name.setText(list.get(position).getMaterialName() != null ? list.get(position).getMaterialName().toString() : "");
        holder.tv_number.setText(list.get(position).getSuggestPrice() != null && !list.get(position).getSuggestPrice().toString().equals("") ? "*" + list.get(position).getSuggestPrice().toString() : "*0");
        holder.tv_price.setText(price + "");

        ImageLoaders.loadImage(list.get(position).getPhoto(), holder.imageView1, R.drawable.default_image, R.drawable.default_image, null);

  	    // Selection is tested with contains, that is by equals, against the item at the same
  	    // position in the full list, and this chooses which of the two drawables the indicator
  	    // shows.
  	    if(selDataList != null && selDataList.contains(allDataList.get(position)))
  	        holder.textView.setCompoundDrawablesWithIntrinsicBounds(selDrawable, null, null, null);
  	    else
  	        holder.textView.setCompoundDrawablesWithIntrinsicBounds(unDrawable, null, null, null);
  	    // A new listener is set on every bind, so a recycled row reports its current position and
  	    // not the one it was first created for.
  	    holder.textView.setOnClickListener(new OnClickListener() {
  	        @Override
  	        public void onClick(View v) {
  	          if (onSelClickListener != null) {
  	            onSelClickListener.onSelListener(v, position);
  	          }
  	        }
  	    });
      }

      return convertView;
    }

    private class ViewHolder {
      public ImageView imageView1;
      public TextView tv_name, tv_price, tv_number;
      private TextView textView;

      public ViewHolder(View v) {
        // The R.id.cb view doubles as the selection indicator and the click target.
        textView = (TextView) v.findViewById(R.id.cb);
      }
    }
  }

  public void setOnSelClickListener(OnSelClickListener onSelClickListener) {
    this.onSelClickListener = onSelClickListener;
  }

  /**
   * The listener receives the tapped indicator view and the item position in the full list.
   */
  public interface OnSelClickListener {
    public void onSelListener(View view, int position);
  }

}
