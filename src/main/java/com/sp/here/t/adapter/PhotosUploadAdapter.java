/*
 * Binds a mutable list of PhotosUpload entries into a RecyclerView; each entry is a local photo, a
 * remote photo, or an empty placeholder that acts as the add button. A local entry, which has a
 * non-empty image URL, is decoded from its image file. A remote entry, which has a request URL, is
 * loaded with Glide. An empty entry shows the add icon with the delete button hidden. Clicks reach
 * the caller only through the callback given to setOnItemChooseCallback. On delete the adapter
 * edits the shared list itself, and getData returns that same list.
 */
package com.sp.here.t.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.ALog;
import com.bumptech.glide.Glide;
import com.sp.here.R;
import com.sp.here.mode.PhotosUpload;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhotosUploadAdapter extends RecyclerView.Adapter<PhotosUploadAdapter.ViewHolder> {

    private Context mContext;
    private List<PhotosUpload> photosUploadList;
    /**
     * Every use is null-checked, so clicks are ignored until a callback is set.
     */
    private OnItemChooseCallback onItemChooseCallback;

    public PhotosUploadAdapter(Context context, List<PhotosUpload> list) {
        mContext = context;
        photosUploadList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView delImg;
        ImageView photoImg;

        public ViewHolder(View view) {
            super(view);
            delImg = view.findViewById(R.id.photos_upload_del_img);
            photoImg = view.findViewById(R.id.photos_upload_photo_img);
        }
    }

    public void setOnItemChooseCallback(OnItemChooseCallback onItemChooseCallback) {
        this.onItemChooseCallback = onItemChooseCallback;
    }

    public interface OnItemChooseCallback {

        void choosePicture(int position);

        void openPhoto(String url);

        void delPicture(int position, File file);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent.
        View view = LayoutInflater.from(mContext).inflate(R.layout.photos_upload_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listeners capture this entry and its bind-time position; notifyDataSetChanged after
        // a delete rebinds every row, so the captured positions are refreshed.
        final PhotosUpload photosUpload = photosUploadList.get(position);

        holder.photoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both URLs blank marks the add placeholder. Otherwise the request URL is opened
                // in preference to the image URL when both are set.
                if (StringUtils.isBlank(photosUpload.getImageUrl()) && StringUtils.isBlank(photosUpload.getRequestUrl())) {
                    if (null != onItemChooseCallback) {
                        onItemChooseCallback.choosePicture(position);
                    }
                } else {
                    if (null != onItemChooseCallback) {
                        if (StringUtils.isBlank(photosUpload.getRequestUrl())) {
                            onItemChooseCallback.openPhoto(photosUpload.getImageUrl());
                        } else {
                            onItemChooseCallback.openPhoto(photosUpload.getRequestUrl());
                        }
                    }
                }

            }
        });

        holder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five entries where the fifth holds an image, an empty placeholder is
                // appended before the removal, so an add slot remains. For example, five local
                // photos minus one leaves four photos plus one placeholder.
                if(photosUploadList.size() == 5) {
                    PhotosUpload photosUpload4 = photosUploadList.get(4);
                    if (StringUtils.isNotBlank(photosUpload4.getImageUrl()) || StringUtils.isNotBlank(photosUpload4.getRequestUrl())) {
                        photosUploadList.add(new PhotosUpload(null, ""));
                    }
                }
                // The placeholder is appended at the end, so the captured index still points at
                // the entry being removed.
                photosUploadList.remove(position);
                notifyDataSetChanged();
                if (null != onItemChooseCallback) {
                    // The callback gets the removed position and that entry's image file, after
                    // the list has already changed.
                    onItemChooseCallback.delPicture(position, photosUpload.getImageFile());
                }
            }
        });

        ALog.e("photosUpload.getImageUrl():"+photosUpload.getImageUrl());
        ALog.e("photosUpload.getRequestUrl():"+photosUpload.getRequestUrl());
        // This branch keys on the image URL but decodes getImageFile, so any entry with an image
        // URL must also carry a file.
        if (StringUtils.isNotEmpty(photosUpload.getImageUrl())) {
            Bitmap bitmap = BitmapFactory.decodeFile(photosUpload.getImageFile().getAbsolutePath());
            holder.photoImg.setImageBitmap(bitmap);
            holder.delImg.setVisibility(View.VISIBLE);
        } else if (StringUtils.isNotEmpty(photosUpload.getRequestUrl())) {
            Glide.with(mContext).load(photosUpload.getRequestUrl()).into(holder.photoImg);
            holder.delImg.setVisibility(View.VISIBLE);
        } else {
            holder.photoImg.setImageResource(R.drawable.addpic1_icon);
            holder.delImg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return photosUploadList.size();
    }

    public List<PhotosUpload> getData() {
        return photosUploadList;
    }
}
