/*
 * Keeps chained Glide option calls typed as GlideOptions rather than the base RequestOptions. Each
 * final method calls the matching base method and casts the result back. The cast holds because
 * those base methods return this object or a clone of it, which keeps the runtime class. The base
 * methods overridden here (override, format, set, decode, skipMemoryCache, clone) forward to the
 * differently named final methods (overrideSize, decodeFormat, setOption, resourceClass,
 * skipMemory, copy), so both names reach the same super call.
 */
package com.fennolor.cleanerboosterapp;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable
{

    public final GlideOptions copy()
    {
        // Calls RequestOptions.clone directly; calling this.clone would come back here, because
        // clone forwards to copy.
        return (GlideOptions) super.clone();
    }

    public final GlideOptions sizeMultiplier(float sizeMultiplier)
    {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideOptions overrideSize(int width, int height)
    {
        return (GlideOptions) super.override(width, height);
    }

    public final GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    public final GlideOptions downsample(DownsampleStrategy downsample)
    {
        return (GlideOptions) super.downsample(downsample);
    }

    public final GlideOptions decodeFormat(DecodeFormat decodeFormat)
    {
        return (GlideOptions) super.format(decodeFormat);
    }

    public final <T> GlideOptions setOption(Option<T> option, T value)
    {
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions transform(Transformation<Bitmap> transformation)
    {
        return (GlideOptions) super.transform(transformation);
    }

    public final GlideOptions apply(RequestOptions options)
    {
        return (GlideOptions) super.apply(options);
    }

    public final GlideOptions priority(Priority priority)
    {
        return (GlideOptions) super.priority(priority);
    }

    public final GlideOptions resourceClass(Class<?> clazz)
    {
        return (GlideOptions) super.decode(clazz);
    }

    public final GlideOptions useAnimationPool(boolean useAnimationPool)
    {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public GlideOptions optionalCenterCrop()
    {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions override(int width, int height)
    {
        // format, set, decode, skipMemoryCache and clone below follow the same pattern. Each
        // override hands off to a final method, and only that final method calls super, so the two
        // never call each other in a loop.
        return overrideSize(width, height);
    }

    @Override
    public GlideOptions format(DecodeFormat decodeFormat)
    {
        return decodeFormat(decodeFormat);
    }

    @Override
    public GlideOptions set(Option option, Object value)
    {
        // The raw Option and Object from the base signature are passed unchecked to the generic
        // setOption.
        return setOption(option, value);
    }

    @Override
    public GlideOptions decode(Class cls)
    {
        return resourceClass(cls);
    }

    public final GlideOptions centerInside()
    {
        return (GlideOptions) super.centerInside();
    }

    public final GlideOptions skipMemory(boolean skip)
    {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skip)
    {
        return skipMemory(skip);
    }

    public final GlideOptions centerCrop()
    {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public final GlideOptions optionalCenterInside()
    {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideOptions fitCenter()
    {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public GlideOptions clone()
    {
        return copy();
    }
}
