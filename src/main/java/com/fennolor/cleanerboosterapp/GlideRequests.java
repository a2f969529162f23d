/*
 * Request manager that hands out GlideRequest builders and stores its default options as
 * GlideOptions. as is overridden to build a GlideRequest through asType. The casts in asBitmap,
 * asDrawable and load rely on the base methods creating their builder through as.
 */
package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that creates {@link GlideRequest} instances and applies {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager
{
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options)
    {
        if (!(options instanceof GlideOptions))
        {
            // For example, plain RequestOptions carrying a disk cache strategy become a new
            // GlideOptions with those settings applied. Options stored through this method
            // therefore have the subclass type.
            options = new GlideOptions().apply(options);
        }

        super.setRequestOptions(options);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap()
    {
        return (GlideRequest) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable()
    {
        return (GlideRequest) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(Drawable drawable)
    {
        return (GlideRequest) super.load(drawable);
    }

    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass)
    {
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> cls)
    {
        return asType(cls);
    }
}
