/*
 * Callback contract that passes an updated billing product id to its implementer.
 */
package com.dortenor.caricature;

public interface BillingUpdateInterface {

    void  onUpdateBilling(String productId);

}
