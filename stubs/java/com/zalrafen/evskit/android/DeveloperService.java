// Stand-in for the EVS SDK's developer settings: borders around the drawn elements, the layout
// debug view, the render engine whose state is marked dirty to redraw.
package com.zalrafen.evskit.android;

public final class DeveloperService {
    public static boolean showBorders;
    public static boolean debugLayout;
    public static final Context context = new Context();
    private static final RenderEngine ENGINE = new RenderEngine();

    private DeveloperService() {
    }

    public static RenderEngine renderEngine() {
        return ENGINE;
    }

    public static final class Context {
        public final LayoutRenderer layoutRenderer = new LayoutRenderer();

        public LayoutRenderer getLayoutRenderer() {
            return layoutRenderer;
        }

        public EvsLogger getLogger() {
            return Evs.logger;
        }
    }

    public static final class LayoutRenderer {
        private boolean debugLayout;

        public void setDebugLayout(boolean debug) {
            this.debugLayout = debug;
        }

        public boolean isDebugLayout() {
            return debugLayout;
        }
    }

    public static final class RenderEngine {
        public final State state = new State();

        public State getState() {
            return state;
        }
    }

    public static final class State {
        public boolean dirty;
    }
}
