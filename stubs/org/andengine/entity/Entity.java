package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Stand-in for AndEngine's scene-graph node: position, z-index and children, kept but not drawn. */
public class Entity {
    protected float x, y;
    private int zIndex;
    private final List<Entity> children = new ArrayList<>();

    public Entity() {
    }

    public Entity(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * No parent is set and nothing is checked, so a child can be added twice; AndEngine throws
     * when the child already has a parent.
     */
    public void attachChild(Entity child) {
        children.add(child);
    }

    public boolean detachChild(Entity child) {
        return children.remove(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public Entity getChildByIndex(int index) {
        return children.get(index);
    }

    /** Orders the children by z-index, lowest first (drawn first); equal ones keep their order. */
    public void sortChildren() {
        Collections.sort(children, new Comparator<Entity>() {
            public int compare(Entity a, Entity b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
    }
}
