package tellatia.imgdownloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import tellatia.imgdownloader.GlideApp;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.activity.OneImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadImgNewAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Public and appended to without removing duplicates, so a file added twice shows twice. Code
     * that changes it directly must call notifyDataSetChanged itself.
     */
    public ArrayList<File> files = new ArrayList<>();

    public DownloadImgNewAdapter(Context context) {
        this.context = context;
    }

    public void addFiles(List<File> files) {
        this.files.addAll(files);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, LayoutInflater.from(context).inflate(R.layout.item_download_new, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).bindImage(position);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of the input. The grey rounded rectangle is only a
     * mask: SRC_IN then keeps source pixels only where the mask was drawn, so the corners end up
     * transparent. For example, a 200x200 input with pixels 50 gets corners of 50 px radius.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        // Create a new bitamp, with the same size
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Prepare to draw on the new bitmap
        Canvas canvas = new Canvas(output);

        // The rectangle represents the size of the bitmap on the canvas
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        // Fill the bitamp's shape with transparent color
        paint.setAntiAlias(true);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);

        // Opaque color used for the rounded mask
        final int color = 0xff424242;
        paint.setColor(color);

        // Draw the rounded rectangle mask
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Switch the Xfer mode, so the bitmap is visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Draw out bitmap.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Return the bitmap.
        return output;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final DownloadImgNewAdapter adapter;
        ImageView imageView;

        private ViewHolder(DownloadImgNewAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            imageView = itemView.findViewById(R.id.image_item);
            itemView.setOnClickListener(this);
        }

        /**
         * inJustDecodeBounds reads only the header, so no pixels are allocated. A missing or
         * undecodable file leaves outWidth and outHeight at -1, which selects the placeholder
         * branch.
         */
        public void bindImage(int pos) {
            File imgFile = files.get(pos);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            if (imageWidth > 0 && imageHeight > 0) {
                GlideApp.with(context)
                        .load(imgFile)
                        .into(imageView);
            } else {
                // Clearing first cancels any Glide load still pending for this recycled view, so
                // it cannot later overwrite the placeholder.
                GlideApp.with(context).clear(imageView);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.dummy_image));
                // The cast requires dummy_image to resolve to a BitmapDrawable; any other drawable
                // type would throw ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageBitmap(roundCorners(bitmap, 50));
            }

        }

        @Override
        public void onClick(View v) {
            context.startActivity(OneImageActivity
                    .createIntent(context,
                            "file://" + files.get(getLayoutPosition()).getAbsolutePath(),
                            true));
        }
    }

}
