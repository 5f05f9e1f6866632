// Stand-in for the QuickBlox Android SDK's QBFile (not served): an uploaded file with its id and
// the public URL it can be read from.
package com.quickblox.content.model;

public class QBFile {

    private final Integer id;
    private final String publicUrl;

    public QBFile(Integer id, String publicUrl) {
        this.id = id;
        this.publicUrl = publicUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getPublicUrl() {
        return publicUrl;
    }
}
