package com.dortenor.caricature;

import android.graphics.Bitmap;
import android.view.View;

import com.edmodo.cropper.CropImageView;

/** Free crop of the edited photo; done hands the area inside the crop window to the editor. */
public class CropActivity extends ToolActivity {
	CropImageView cropimage;

	@Override
	String title() {
		return "Crop";
	}

	@Override
	View preview() {
		cropimage = new CropImageView(this);
		cropimage.setFixedAspectRatio(false);
		cropimage.setImageBitmap(source);
		return cropimage;
	}

	@Override
	void addControls() {
	}

	@Override
	Bitmap done() {
		return cropimage.getCroppedImage();
	}
}
