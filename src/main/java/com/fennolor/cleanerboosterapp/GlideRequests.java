package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.a.a.d.h;
import com.a.a.d.m;
import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

/**
 * Request manager that creates {@link GlideRequest} instances and applies {@link GlideOptions}.
 */
public class GlideRequests extends l
{
    public GlideRequests(e_2 glide, h lifecycle, m requestTracker, Context context)
    {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Any options given to this manager are first wrapped in GlideOptions, so later casts to
     * GlideOptions succeed.
     */
    @Override
    protected void a(com.a.a.g.e options)
    {
        if (!(options instanceof GlideOptions))
        {
            options = new GlideOptions().apply(options);
        }

        super.a(options);
    }

    @Override
    public k d()
    {
        return asBitmap();
    }

    public GlideRequest<Bitmap> asBitmap()
    {
        // The cast is unchecked; it assumes the base manager creates requests through asType,
        // which builds GlideRequest.
        return (GlideRequest) super.d();
    }

    @Override
    public k c()
    {
        return asDrawable();
    }

    public GlideRequest<Drawable> asDrawable()
    {
        return (GlideRequest) super.c();
    }

    @Override
    public k b(Drawable drawable)
    {
        return loadDrawable(drawable);
    }

    public GlideRequest<Drawable> loadDrawable(Drawable drawable)
    {
        return (GlideRequest) super.b(drawable);
    }

    public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> resourceClass)
    {
        // Passes the manager's own glide instance and context so the new request shares its
        // lifecycle and tracking.
        return new GlideRequest<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public k b(Class cls)
    {
        return asType(cls);
    }
}
