package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.a.a.c.b.i;
import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;

/**
 * Request builder whose chained calls return this type.
 *
 * @param <TranscodeType> the type of resource the request produces.
 */
public class GlideRequest<TranscodeType> extends k<TranscodeType> implements Cloneable
{
    GlideRequest(e_2 glide, l requestManager,
                 Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> cloneRequest()
    {
        return (GlideRequest<TranscodeType>) super.b();
    }

    public GlideRequest<TranscodeType> loadDrawable(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.b(drawable);
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(i diskCacheStrategy)
    {
        // If the current options are not yet GlideOptions they are first copied into a new
        // GlideOptions, so the typed diskCacheStrategy call can be used. The result replaces the
        // request's options in place and this same builder is returned.
        this.b = (this.c() instanceof GlideOptions ?
                (GlideOptions) this.c() :
                new GlideOptions().apply(this.b)).diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    public GlideRequest<TranscodeType> apply(com.a.a.g.e requestOptions)
    {
        return (GlideRequest<TranscodeType>) super.b(requestOptions);
    }

    public GlideRequest<TranscodeType> transitionWith(m<?, ? super TranscodeType> m)
    {
        return (GlideRequest<TranscodeType>) super.b(m);
    }

    public GlideRequest<TranscodeType> loadModel(Object o)
    {
        return (GlideRequest<TranscodeType>) super.b(o);
    }

    /**
     * Overrides forward to the typed methods so calls made through the base type still return
     * GlideRequest.
     */
    @Override
    public k b()
    {
        return cloneRequest();
    }

    @Override
    public k b(Drawable drawable)
    {
        return loadDrawable(drawable);
    }

    @Override
    public k b(com.a.a.g.e requestOptions)
    {
        return apply(requestOptions);
    }

    @Override
    public k b(m transitionOptions)
    {
        return transitionWith(transitionOptions);
    }

    @Override
    public k b(Object obj)
    {
        return loadModel(obj);
    }

    @Override
    public Object clone()
    {
        return cloneRequest();
    }
}
