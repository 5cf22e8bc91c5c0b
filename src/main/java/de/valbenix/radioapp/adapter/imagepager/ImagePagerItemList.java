package de.valbenix.radioapp.adapter.imagepager;

import android.net.Uri;

import java.util.ArrayList;

public class ImagePagerItemList {

    private ArrayList<ImagePagerItem> imagePagerItems;
    private String longestTitle;
    private String longestContent;
    private String longestDateAndCopyright;
    private String folder;

    public ImagePagerItemList() {
        imagePagerItems = new ArrayList<>();
        longestTitle = "";
        // Starting from empty strings lets add compare lengths without null checks, and an empty
        // list reports empty longest texts.
        longestContent = "";
        longestDateAndCopyright = "";
    }

    public void add(Uri uri, String imageTitle, String imageContent) {
        add(new ImagePagerItem(uri, imageTitle, imageContent));
    }

    public void add(Uri uri, String imageTitle, String imageContent, String copyRight) {
        add(new ImagePagerItem(uri, imageTitle, imageContent, copyRight));
    }

    public void add(Uri uri, String imageTitle, String imageContent, String copyRight, String date) {
        add(new ImagePagerItem(uri, imageTitle, imageContent, copyRight, date));
    }

    public void add(ImagePagerItem item) {
        // Null items are ignored, so size counts only real items.
        if (item == null) {
            return;
        }

        // The strict greater-than keeps the earliest of equally long texts; for example, the
        // titles "ab" then "cd" leave "ab".
        if (item.getImageTitle().length() > longestTitle.length()) {
            longestTitle = item.getImageTitle();
        }

        if (item.getImageContent().length() > longestContent.length()) {
            longestContent = item.getImageContent();
        }

        if (item.getDateAndCopyright().length() > longestDateAndCopyright.length()) {
            longestDateAndCopyright = item.getDateAndCopyright();
        }

        imagePagerItems.add(item);
    }

    public String getLongestTitle() {
        return longestTitle;
    }

    public String getLongestContent() {
        return longestContent;
    }

    public String getLongestDateAndCopyright() {
        return longestDateAndCopyright;
    }

    public int size() {
        return imagePagerItems.size();
    }

    /**
     * Positions outside 0..size-1 throw IndexOutOfBoundsException, as ArrayList does.
     */
    public ImagePagerItem get(int i) {
        return imagePagerItems.get(i);
    }


    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
