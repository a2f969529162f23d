package com.fennolor.cleanerboosterapp;

import android.graphics.Bitmap;

import com.a.a.c.b.i;
import com.a.a.c.d.a.j;
import com.a.a.c.h;
import com.a.a.c.m;
import com.a.a.i_2;

/**
 * Request options whose chained calls return this type.
 */
public final class GlideOptions extends com.a.a.g.e implements Cloneable
{

    public final GlideOptions copy()
    {
        // Every wrapper casts the base result back to GlideOptions so that chained calls keep this
        // type. That holds because the base calls return this object or a copy of it, and the
        // overrides below route base calls through the typed wrappers.
        return (GlideOptions) super.l();
    }

    public final GlideOptions sizeMultiplier(float sizeMultiplier)
    {
        return (GlideOptions) super.b(sizeMultiplier);
    }

    public final GlideOptions overrideSize(int width, int height)
    {
        return (GlideOptions) super.b(width, height);
    }

    public final GlideOptions diskCacheStrategy(i diskCacheStrategy)
    {
        return (GlideOptions) super.b(diskCacheStrategy);
    }

    public final GlideOptions downsample(j downsample)
    {
        return (GlideOptions) super.b(downsample);
    }

    public final GlideOptions decodeFormat(h decodeFormat)
    {
        return (GlideOptions) super.b(decodeFormat);
    }

    public final <T> GlideOptions setOption(com.a.a.c.i<T> option, T value)
    {
        return (GlideOptions) super.b(option, value);
    }

    public final GlideOptions transform(m<Bitmap> transformation)
    {
        return (GlideOptions) super.b(transformation);
    }

    public final GlideOptions apply(com.a.a.g.e options)
    {
        return (GlideOptions) super.b(options);
    }

    public final GlideOptions priority(i_2 priority)
    {
        return (GlideOptions) super.b(priority);
    }

    public final GlideOptions resourceClass(Class<?> clazz)
    {
        return (GlideOptions) super.b(clazz);
    }

    public final GlideOptions useAnimationPool(boolean useAnimationPool)
    {
        return (GlideOptions) super.d(useAnimationPool);
    }

    @Override
    public com.a.a.g.e h()
    {
        // Each override below forwards a base-class call to its typed wrapper, which in turn calls
        // super. Calling the wrapper's own override instead of super would recurse without end.
        return optionalCenterCrop();
    }

    @Override
    public com.a.a.g.e j()
    {
        return centerCrop();
    }

    @Override
    public com.a.a.g.e k()
    {
        return centerInside();
    }

    @Override
    public com.a.a.g.e b(float sizeMultiplier)
    {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public com.a.a.g.e b(int width, int height)
    {
        return overrideSize(width, height);
    }

    @Override
    public com.a.a.g.e b(i diskCacheStrategy)
    {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.a.a.g.e b(j downsample)
    {
        return downsample(downsample);
    }

    @Override
    public com.a.a.g.e b(h decodeFormat)
    {
        return decodeFormat(decodeFormat);
    }

    /**
     * Raw types are needed so this overrides the generic base method; the value is passed on
     * unchecked.
     */
    @Override
    public com.a.a.g.e b(com.a.a.c.i option, Object value)
    {
        return setOption(option, value);
    }

    @Override
    public com.a.a.g.e b(m transformation)
    {
        return transform(transformation);
    }

    @Override
    public com.a.a.g.e b(com.a.a.g.e options)
    {
        return apply(options);
    }

    @Override
    public com.a.a.g.e b(i_2 priority)
    {
        return priority(priority);
    }

    @Override
    public com.a.a.g.e b(Class cls)
    {
        return resourceClass(cls);
    }

    public final GlideOptions centerInside()
    {
        return (GlideOptions) super.k();
    }

    public final GlideOptions skipMemory(boolean skip)
    {
        return (GlideOptions) super.c(skip);
    }

    @Override
    public com.a.a.g.e d(boolean useAnimationPool)
    {
        return useAnimationPool(useAnimationPool);
    }

    @Override
    public com.a.a.g.e c(boolean skip)
    {
        return skipMemory(skip);
    }

    public final GlideOptions centerCrop()
    {
        return (GlideOptions) super.j();
    }

    @Override
    public com.a.a.g.e g()
    {
        return optionalCenterInside();
    }

    public final GlideOptions optionalCenterInside()
    {
        return (GlideOptions) super.g();
    }

    @Override
    public com.a.a.g.e i()
    {
        return fitCenter();
    }

    public final GlideOptions fitCenter()
    {
        return (GlideOptions) super.i();
    }

    public final GlideOptions optionalCenterCrop()
    {
        return (GlideOptions) super.h();
    }

    @Override
    public com.a.a.g.e l()
    {
        return copy();
    }

    /**
     * Returns a typed copy rather than Object.clone, so clones stay GlideOptions.
     */
    @Override
    public Object clone()
    {
        return copy();
    }
}
