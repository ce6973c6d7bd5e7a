package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AndEngine's scene: keeps its entities and hands touches to the registered areas, topmost first. */
public class Scene extends Entity {
    private final List<ITouchArea> touchAreas = new ArrayList<>();

    public void registerTouchArea(ITouchArea touchArea) {
        touchAreas.add(touchArea);
    }

    public boolean onSceneTouchEvent(TouchEvent touchEvent) {
        for (int i = touchAreas.size() - 1; i >= 0; i--) {
            ITouchArea area = touchAreas.get(i);
            // Areas get scene coordinates as their local ones; AndEngine converts them first.
            if (area.contains(touchEvent.getX(), touchEvent.getY())
                    && area.onAreaTouched(touchEvent, touchEvent.getX(), touchEvent.getY())) {
                return true;
            }
        }
        return false;
    }
}
