/*
 * Forwards Glide's three app-module callbacks (options, component registration, manifest parsing)
 * to one CleanerGlideModule made at construction, excludes no other modules, and hands Glide a
 * factory whose request managers are GlideRequests instances.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.fennolor.cleanerboosterapp.CleanerGlideModule;
import com.fennolor.cleanerboosterapp.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Stands where Glide's annotation processor would generate this class (Glide loads it by name),
 * so that Glide.with(..) returns the app's GlideRequests, as RequestManagers expects.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule
{
    /**
     * The single delegate; every forwarding override below calls this same instance.
     */
    private final CleanerGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl()
    {
        appGlideModule = new CleanerGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled()
    {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses()
    {
        // An empty set, so no library module is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory()
    {
        // A new factory object on each call; build returns GlideRequests, a RequestManager, which
        // is what lets Glide.with(..) results be cast to it.
        return new RequestManagerRetriever.RequestManagerFactory()
        {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context)
            {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
