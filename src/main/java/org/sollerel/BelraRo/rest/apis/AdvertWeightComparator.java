/*
 * Orders adverts by descending weight, breaking ties by name with case ignored; for example,
 * weights 2.0 and 1.0 put the 2.0 advert first.
 */
package org.sollerel.BelraRo.rest.apis;

import java.util.Comparator;

public final class AdvertWeightComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final double weight1;
        final double weight2;
        AdvertApi.Advert a1;
        AdvertApi.Advert a2;
        weight1 = (a1 = (AdvertApi.Advert)o1).weight;
        weight2 = (a2 = (AdvertApi.Advert)o2).weight;
        return (weight1 > weight2) ? -1 : ((weight1 < weight2) ? 1 : a1.name.compareToIgnoreCase(a2.name));
    }
}
