/*
 * A gathering's feature sections, from which it derives which resources to sync and which to
 * clear. Used resource ids are the union of the resources of enabled features, in first-seen
 * order. Unused ids are the known ids minus those. Both lists wrap ids in ResourceDependency
 * objects bound to the owning gathering, which Gathering.getConfiguration sets, so the
 * configuration must be obtained through it.
 */
package com.zenmebex.android.data.configuration;

import com.zenmebex.android.data.ResourceDependency;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GatheringConfiguration {
    public List<FeatureSection> feature_sections = new ArrayList<>();

    transient Gathering gathering;

    public List<FeatureSection> getFeatureSections() {
        return feature_sections;
    }

    /**
     * One dependency per resource that an enabled feature names.
     */
    public List<ResourceDependency> getDependentResources() {
        return createDependencies(getUsedResourceIds());
    }

    /**
     * One dependency per known resource that no enabled feature names.
     */
    public List<ResourceDependency> getUnusedResources() {
        // Copied before removeAll so that AUTHORITIES keeps its keys. If enabled features name
        // events and speakers, every other known id, such as likes, is unused.
        Set<String> unused = new LinkedHashSet<>(ResourceDependency.getKnownResourceIds());
        unused.removeAll(getUsedResourceIds());
        return createDependencies(unused);
    }

    Set<String> getUsedResourceIds() {
        Set<String> used = new LinkedHashSet<>();
        for (FeatureSection section : feature_sections) {
            for (Feature feature : section.getFeatures()) {
                // Null entries and disabled features add nothing, and duplicate ids collapse in
                // the set.
                if (feature != null && feature.isEnabled()) {
                    used.addAll(feature.getResources());
                }
            }
        }
        return used;
    }

    List<ResourceDependency> createDependencies(Set<String> resourceIds) {
        List<ResourceDependency> dependencies = new ArrayList<>();
        for (String resourceId : resourceIds) {
            dependencies.add(new ResourceDependency(gathering, resourceId));
        }
        return dependencies;
    }
}
