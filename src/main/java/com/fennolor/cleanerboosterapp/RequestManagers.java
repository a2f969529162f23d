package com.fennolor.cleanerboosterapp;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Returns the {@link GlideRequests} request manager for a given context.
 */
public final class RequestManagers
{

    /**
     * The cast holds only if the library is set up to create GlideRequests as its request manager.
     */
    public static GlideRequests getRequestManager(Context context)
    {
        return (GlideRequests)Glide.with(context);
    }

    public static GlideRequests getRequestManager(FragmentActivity context)
    {
        return (GlideRequests)Glide.with(context);
    }
}
