/*
 * Lets the user type two captions, draws them in white over the robinbat drawable, and previews,
 * saves or shares the result. Each button handler first copies both EditText values into
 * stringBatman and stringRobin, then calls writeOnDrawable to update the preview or saveImage to
 * write a JPEG under /sdcard. A successful save stores the new file in the file field, which share
 * then sends through a chooser, so sharing depends on an earlier save. Each render decodes the
 * resource afresh, so earlier captions never remain on the image.
 */
package com.selsavel.batzeeslapsrobin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class Editorrobin extends Activity {

	ImageView preView;
	/**
	 * Hold the captions from the last Refresh or Save click; both start as a single space.
	 */
	String stringBatman=" ";
	String stringRobin=" ";
	BitmapFactory.Options options;
	/**
	 * Set by saveImage and reset to null when its write fails; while it is null the Share button
	 * only shows a toast.
	 */
	File file;
	ByteArrayOutputStream stream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editorrobin);
			
		Button refreshButton = (Button) findViewById(R.id.buttonRobinRefresh);		
		Button saveButton=(Button) findViewById(R.id.buttonRobinSave);		
		Button share=(Button) findViewById(R.id.buttonRobinShare);	
		
		preView =(ImageView) findViewById(R.id.imageViewpreview);	 
		
		final EditText textBatman = (EditText) findViewById(R.id.editTextbatman);		
		final	EditText textRobin= (EditText) findViewById(R.id.editTextrobin); 		 
		
		// Refresh redraws the preview only, so until Save is pressed again, Share still sends the
		// previously saved image.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				stringBatman=textBatman.getText().toString(); 
				stringRobin=textRobin.getText().toString();  
				writeOnDrawable(R.drawable.robinbat, stringBatman,stringRobin);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				stringBatman=textBatman.getText().toString();
				stringRobin=textRobin.getText().toString();
				saveImage(R.drawable.robinbat,stringBatman,stringRobin);
					
			}
		});			
		
		share.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				
				try {
					
					// Sharing is only offered after saveImage has saved file at least once in
					// this instance, and not after a failed save.
					if(file==null)
						Toast.makeText(Editorrobin.this, "Please save the Image before Sharing", Toast.LENGTH_LONG).show();
					
					else share();

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	
	public void writeOnDrawable(int drawableId,String xbat, String xrobin )
	{
		options = new BitmapFactory.Options();
		// A sample size of 2 halves width and height, e.g. 1000x800 decodes to 500x400.
		options.inSampleSize = 2;		
		// Canvas can draw only on a mutable bitmap, so the decoded resource is copied to a mutable
		// ARGB_8888 bitmap first.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId, options).copy(Bitmap.Config.ARGB_8888, true);	
		
		 Paint paint = new Paint();		
		 paint.setStyle(Paint.Style.FILL);
		 paint.setFakeBoldText(true);
		 paint.setColor(Color.WHITE);	
		 paint.setTextSize(100);	
		
		 Canvas canvas = new Canvas(bm);
		 
		 // Coordinates give the text baseline: the first caption starts at x=200 with its baseline
		 // 80 px from the top, and the second starts at x=10 with its baseline 40 px below the
		 // vertical middle, e.g. 240 for a height of 400.
		 canvas.drawText(xbat,200,80,paint);		
		 canvas.drawText(xrobin,10,(bm.getHeight()/2)+40,paint );		
		 preView.setImageBitmap(bm);
		 preView.refreshDrawableState();
		 
		
		 	 
	}
	
	/**
	 * Draws the same image as writeOnDrawable, then writes it as a JPEG instead of showing it; the
	 * preview is not changed.
	 */
	public void saveImage(int drawableId,String xbat, String xrobin)
	{
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId, options).copy(Bitmap.Config.ARGB_8888, true);		
	
		 Paint paint = new Paint();		
		 paint.setStyle(Paint.Style.FILL);
		 paint.setFakeBoldText(true);
		 paint.setColor(Color.WHITE);	
		 paint.setTextSize(100);		
		 
		 Canvas canvas = new Canvas(bm);
		 canvas.drawText(xbat,200,80,paint);		
		 canvas.drawText(xrobin,10,(bm.getHeight()/2)+40,paint);	
 
		 String path ="/sdcard/Selsavel_Memes";
		 File myDir = new File(path);
		 // The result is ignored; if the folder cannot be created, the FileOutputStream
		 // constructor throws and the catch handles the failure.
		 myDir.mkdirs();
		 Random generator = new Random();
		 int n = 10000;
		 // Range 0..9999; e.g. 37 gives "Image-37.jpg", and if a file with that name exists the
		 // next free number is taken.
		 n = generator.nextInt(n);
		 String fname = "Image-" + n +".jpg";
		 // Set before the write so the catch can null it if the save fails, which keeps Share
		 // refused after a failed save.
		 file = new File (myDir, fname);
		while(file.exists()) file = new File (myDir, "Image-" + (++n) +".jpg");
		try 
		{
		    FileOutputStream out = new FileOutputStream(file);
		    try {
		    // JPEG at quality 90; the finally block closes the stream even if compress or flush
		    // throws.
		    bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		    out.flush();
		    } finally {
		    out.close();
		    }
		    Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();

		} 
		catch (Exception e)
		{
		    file = null;
		    Toast.makeText(this, "Image could not be Saved, please check your SD Card", Toast.LENGTH_SHORT).show();
		    e.printStackTrace();
		}
	}
		

	public void share() throws IOException
	{
		Toast.makeText(this, "Select an App to Share", Toast.LENGTH_SHORT).show();		
		// Reached only when file is not null, so the Uri names the most recently saved image.
		Uri uri = Uri.fromFile(file);	
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("image/*");
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_TEXT, " ");
		share.putExtra(Intent.EXTRA_STREAM,uri);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The chooser lists the matching apps on every share rather than using a default app.
		startActivity(Intent.createChooser(share, "Select an App to share"));
	
	}
		

}
