// Stand-in for OpenIAB's inventory: the SKUs that the store records as owned.
package org.onepf.oms.appstore.googleUtils;

import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus;

    public Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public Purchase getPurchase(String sku) {
        return ownedSkus.contains(sku) ? new Purchase(sku) : null;
    }
}
