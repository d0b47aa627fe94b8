/*
 * Supplies views for a menu strip that seems endless: the count is Integer.MAX_VALUE, and getView
 * wraps each position modulo the array lengths, so the items repeat. Callers set selectPosition,
 * and getView highlights the item at that raw position with the on image, pressed colour and
 * larger text.
 */
package com.fenvilin.smart.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilin.smart.common.ChangeSize;

public class HeaderGalleryAdapter extends BaseAdapter {
	private ChangeSize changeSize;
	/** 上下文 */
	private Context context;
	/** 选中的项 */
	private int selectPosition;
	/** 显示文字数组 */
	private int[] menuTxt;
	/** 未选中的图片 */
	private int[] menuImgOff;
	/** 选中的图片 */
	private int[] menuImgOn;

	public HeaderGalleryAdapter(Context context, int[] menuTxt, int[] menuImgOff, int[] menuImgOn) {
		this.context = context;
		this.menuTxt = menuTxt;
		this.menuImgOff = menuImgOff;
		this.menuImgOn = menuImgOn;
		this.changeSize = new ChangeSize(context);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an array entry.
		return position;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.header_gallery_item, parent, false);

			// Width is set only when a view is inflated, and recycled views keep it. At 360–399 dp
			// an item takes the pixel width / 2.1; at 480 dp or more it takes a third; other
			// widths keep the layout's width.
			if(this.changeSize.getDPWidth()>=360&&this.changeSize.getDPWidth()<400){
				this.changeSize.changeViewWidth(convertView,(int)(this.changeSize.getWidth()/2.1));
			}else if (this.changeSize.getDPWidth()>=480){
				this.changeSize.changeViewWidth(convertView,this.changeSize.getWidth()/3);
			}

			holder = new ViewHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.gallery_img);
			holder.txt = (TextView)convertView.findViewById(R.id.gallery_txt);
			// Keeps the layout's original size in pixels, so a recycled view that was highlighted
			// can be restored to it.
			holder.txtSize = holder.txt.getTextSize();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 位置取模，使菜单循环显示
		holder.image.setImageResource(menuImgOff[position % menuImgOff.length]);
		holder.txt.setText(menuTxt[position % menuTxt.length]);
		// Recycled views keep the last colour, text size and image, so all are reset to the unselected state
		// before any highlight.
		holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.txtSize);
		holder.txt.setTextColor(context.getResources().getColor(R.color.txt_btn_no_press));
		// Compares the raw position, not the wrapped one. With five items and selectPosition 7,
		// only position 7 is highlighted, not 2 or 12.
		if (selectPosition == position){
			holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hearder_gallery_menu_on_txt_size));
			holder.txt.setTextColor(context.getResources().getColor(R.color.txt_btn_press));
			holder.image.setImageResource(menuImgOn[position % menuImgOn.length]);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		// A huge count lets the strip keep scrolling while the modulo in getView repeats the
		// items.
		return Integer.MAX_VALUE;
	}

	class ViewHolder {
		public ImageView image;
		public TextView txt;
		public float txtSize;
	}

}
