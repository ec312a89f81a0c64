/*
 * Holds one sound entry: a numeric id, a display name and description, image and sound resource
 * ids, and favorite and added flags. FavoritesStore writes instances to JSON and reads them back
 * through Gson, which works on the fields. The adapter reads the name, id and description, and
 * flips the favorite flag to match the stored list.
 */
package app.ringtones;

/**
 * A sound file entry of the list together with its favorite state.
 */
public class RingtoneFile {

    private String fileName;
    private String description;
    private int fileId;
    private boolean favorite;
    private int soundImage;
    private int soundFile;
    private boolean added;

    /**
     * Each argument is passed through its setter unchecked, so null strings are kept as they are.
     */
    public RingtoneFile(final int fileId,
                        final int soundImage,
                        final int soundFile,
                        final String fileName,
                        final String description,
                        final boolean favorite,
                        final boolean added) {
        this.setSoundFile(soundFile);
        this.setFileId(fileId);
        this.setFavorite(favorite);
        this.setSoundImage(soundImage);
        this.setFileName(fileName);
        this.setDescription(description);
        this.setAdded(added);
    }

    public String getDescription() {
        return this.description;
    }

    public int getFileId() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setSoundFile(final int soundFile) {
        this.soundFile = soundFile;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final RingtoneFile other = (RingtoneFile) obj;
        // Equality depends on fileId alone, so two entries with different names, resources or
        // favorite state are equal when their ids match. FavoritesStore.removeFavorite and the
        // adapter's isFavorite rely on this to find stored copies.
        if (this.fileId != other.fileId)
            return false;
        return true;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setFavorite(final boolean favorite) {
        this.favorite = favorite;
    }

    public void setFileId(final int fileId) {
        this.fileId = fileId;
    }

    public void setAdded(final boolean added) {
        this.added = added;
    }

    public void setSoundImage(final int soundImage) {
        this.soundImage = soundImage;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    /**
     * The labels in the text differ from the field names, and the result ends with a newline.
     */
    @Override
    public String toString() {
        return "File [mFileID= " + this.fileId + ", mFileName= " + this.fileName + ", mFileDescription= "
                + this.description + ",mSoundFile= " + this.soundFile
                + ",mSoundImage= " + this.soundImage + "]\n";
    }

}
