/*
 * Keeps chained request-builder calls typed as GlideRequest, in the same way as GlideOptions: the
 * overrides of load, transition and clone hand off to named methods that call the base builder and
 * cast the result. The constructor is package-private. GlideRequests creates instances in asType,
 * which its overridden as method also uses. diskCacheStrategy is the one method that edits the
 * options itself instead of calling super.
 */
package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request builder whose chained calls return this type.
 *
 * @param <TranscodeType> the type of resource the request produces.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable
{
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> cloneRequest()
    {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    public GlideRequest<TranscodeType> loadDrawable(Drawable drawable)
    {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        // Uses the result of getMutableOptions when it is already a GlideOptions. Otherwise it
        // copies the current requestOptions into a new GlideOptions. Either way the options, with
        // the strategy set, replace requestOptions, and the builder itself is returned for
        // chaining.
        this.requestOptions = (this.getMutableOptions() instanceof GlideOptions ?
                (GlideOptions) this.getMutableOptions() :
                new GlideOptions().apply(this.requestOptions)).diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions requestOptions)
    {
        return (GlideRequest<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequest<TranscodeType> transitionWith(TransitionOptions<?, ? super TranscodeType> transitionOptions)
    {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequest<TranscodeType> loadModel(Object o)
    {
        return (GlideRequest<TranscodeType>) super.load(o);
    }

    @Override
    public GlideRequest<TranscodeType> clone()
    {
        return cloneRequest();
    }

    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable)
    {
        return loadDrawable(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions)
    {
        return transitionWith(transitionOptions);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object obj)
    {
        return loadModel(obj);
    }
}
