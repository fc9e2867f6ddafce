package com.daldeza.mp3ringtones.model;

/**
 * One home tab: its title, the catalog action that fills it and, for action 1006, the category.
 */
public class RingtoneTab {
    private final String title;
    private final int actionId;
    private final int categoryId;

    public RingtoneTab(String title, int actionId, int categoryId) {
        this.title = title;
        this.actionId = actionId;
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public int getActionId() {
        return actionId;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
