/*
 * Holds a command with a name, an SVM reference carrying a UUID, and a clone source nested as
 * clone.source.name; the constructor fills all three.
 */
package com.company.product.lib.netapp.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Accessors(chain = true)
public class NetAppCloneLunCommand {

    @Setter
    private String name;
    private NetAppDto svm;
    private Clone clone;

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Clone {
        private Name source;
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    public static class Name {
        private String name;
    }

    /**
     * Used instead of a Lombok setter: each call builds a new Clone and Name, replacing any
     * earlier source.
     */
    public NetAppCloneLunCommand setClone(String cloneSourceName) {
        this.clone = new Clone();
        this.clone.setSource(new Name());
        this.clone.getSource().setName(cloneSourceName);
        return this;
    }

    /**
     * Sets only a uuid on a new NetAppDto rather than taking a full SVM object.
     */
    public NetAppCloneLunCommand setSvm(String svmId) {
        this.svm = new NetAppDto().setUuid(svmId);
        return this;
    }

    public NetAppCloneLunCommand(String name, String svmId, String cloneSourceName) {
        this.name = name;
        setClone(cloneSourceName);
        setSvm(svmId);
    }

}
