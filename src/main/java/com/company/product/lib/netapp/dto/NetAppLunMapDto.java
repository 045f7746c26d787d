/*
 * Lun map used both as a query result and as a create body, holding SVM, LUN and igroup
 * references.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class NetAppLunMapDto {

    private NetAppDto svm;
    private NetAppDto lun;
    private NetAppDto igroup;

}
