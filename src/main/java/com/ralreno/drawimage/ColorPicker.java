/*
 * Wires seven colour swatch views in the activity's layout to one shared click listener that
 * switches the DrawView brush. The first swatch selects the ERASER brush with value 2. The other
 * six select the CASUAL_WATER brush with the colour read from the matching colour resource.
 */
package com.ralreno.drawimage;

import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

public class ColorPicker {
	
	private DrawView drawView;
	private DrawActivity activity;

	public ColorPicker(DrawActivity activity, DrawView drawView){ 
		this.drawView = drawView;
		this.activity = activity;
	}
	
	/**
	 * All seven ids must be present in the activity's current layout. A missing one leaves a null
	 * entry, and the listener loop then fails on it, so call this only after the content view is
	 * set.
	 */
	public void setupColorButtons() {
		ImageView[] colors = new ImageView[7];
		colors[0] = (ImageView) activity.findViewById(R.id.color0_iv);
		colors[1] = (ImageView) activity.findViewById(R.id.color1_iv);
		colors[2] = (ImageView) activity.findViewById(R.id.color2_iv);
		colors[3] = (ImageView) activity.findViewById(R.id.color3_iv);
		colors[4] = (ImageView) activity.findViewById(R.id.color4_iv);
		colors[5] = (ImageView) activity.findViewById(R.id.color5_iv);
		colors[6] = (ImageView) activity.findViewById(R.id.color6_iv);
		ColorClickListener listener = new ColorClickListener(colors);
		for(ImageView colorView:colors) {
			colorView.setOnClickListener(listener);
		}
	}
	
	class ColorClickListener implements View.OnClickListener {
		
		private ImageView[] colorViews;
		
		public ColorClickListener(ImageView[] colors) {
			this.colorViews = colors;
		}
		
		@Override
		public void onClick(View v) { 
			// The clicked view is matched by its resource id, not by its position in colorViews. A
			// click is ignored when drawView is null or when the id is not one of the seven
			// swatches.
			int id = v.getId();
			if(id == R.id.color0_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.ERASER,
							2);
				}
			} else if(id == R.id.color1_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor1));
				}
			} else if(id == R.id.color2_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor2));
				}
			} else if(id == R.id.color3_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor3));
				}
			} else if(id == R.id.color4_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor4));
				}
			} else if(id == R.id.color5_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor5));
				}
			} else if(id == R.id.color6_iv) {
				if(drawView != null){
					drawView.setBrush(DrawConfig.BrushType.CASUAL_WATER,
							activity.getResources().getColor(R.color.drawcolor6));
				}
			}
		}
	}
}
