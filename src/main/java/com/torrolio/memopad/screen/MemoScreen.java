/*
 * Shows every stored memo as a draggable widget on a full-screen overlay, with buttons and
 * shortcuts to add, import, export and delete memos. The widgets list mirrors MemoStorage and is
 * rebuilt from it whenever memos are added outside this screen. Unpinned memos grow in with a
 * bouncy scale about the screen centre, so mouse coordinates are mapped back through that scale
 * before they reach those widgets. Mouse input is routed top-down in three modes: widget
 * interaction, group move of several selected memos, or rubber-band selection on empty space.
 * Changes are saved on group-move release and on close.
 */
package com.torrolio.memopad.screen;

import com.torrolio.memopad.MemoData;
import com.torrolio.memopad.MemoExporter;
import com.torrolio.memopad.MemoPadMod;
import com.torrolio.memopad.MemoStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import org.lwjgl.glfw.GLFW;

public class MemoScreen extends class_437 {

    /**
     * Kept in draw order: the last element is drawn last and so appears on top, which is why input
     * loops walk it backwards.
     */
    private final List<MemoWidget> widgets = new ArrayList<>();

    // ラバーバンド選択
    private boolean rubberBanding = false;
    /**
     * Anchor corner (rbX1, rbY1) is fixed at the press and (rbX2, rbY2) follows the drag; either
     * corner may be the smaller, so readers take min and max.
     */
    private int rbX1, rbY1, rbX2, rbY2;
    /**
     * Holds memo ids rather than widgets so the selection survives a rebuild of the widgets list.
     */
    private final Set<String> selectedIds = new HashSet<>();

    // グループ移動
    private boolean  movingGroup = false;
    private int      moveStartMX, moveStartMY;
    /**
     * Each selected memo's position at the start of a group move, keyed by id; drags apply the
     * total mouse offset to these instead of adding up small deltas.
     */
    private final Map<String, int[]> moveOrigins = new HashMap<>();

    // ── オープンアニメーション ──────────────────────────────────────────
    private long  openTime = -1L;
    /**
     * Length of both the scale-in and the background fade, in milliseconds.
     */
    private static final float ANIM_MS = 180f;

    public MemoScreen() {
        super(class_2561.method_43471("screen.memopad.title"));
    }

    @Override
    protected void method_25426() {
        // Restarts the open animation each time this runs, then recreates one widget per stored
        // memo and restores its selection flag from selectedIds.
        openTime = System.currentTimeMillis(); // アニメ開始
        widgets.clear();
        for (MemoData d : MemoStorage.getMemos()) widgets.add(new MemoWidget(d));
        for (MemoWidget w : widgets)
            w.setSelected(selectedIds.contains(w.getData().id));

        method_37063(class_4185.method_46430(
                class_2561.method_43471("button.memopad.add"),
                b -> addBlankMemo())
                .method_46434(field_22789 - 220, field_22790 - 28, 100, 20)
                .method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43471("button.memopad.coord"),
                b -> addCoordMemo())
                .method_46434(field_22789 - 114, field_22790 - 28, 104, 20)
                .method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43471("button.memopad.export"),
                b -> exportMemos())
                .method_46434(10, field_22790 - 28, 110, 20)
                .method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43471("button.memopad.import"),
                b -> importMemos())
                .method_46434(126, field_22790 - 28, 110, 20)
                .method_46431());
    }

    /**
     * Staggers new memos diagonally in eight steps: with 9 memos stored, 9 % 8 = 1 gives (54, 68),
     * and the ninth step wraps back to (30, 44). The new widget takes focus and all others lose
     * it.
     */
    private void addBlankMemo() {
        int idx = MemoStorage.getMemos().size();
        MemoData d = new MemoData(30 + (idx % 8) * 24, 44 + (idx % 8) * 24);
        MemoStorage.addMemo(d);
        MemoWidget w = new MemoWidget(d);
        widgets.forEach(x -> x.setFocused(false));
        widgets.add(w);
        w.setFocused(true);
    }

    private void addCoordMemo() {
        MemoPadMod.createCoordMemo(class_310.method_1551());
        // The coordinate memo is created outside this screen, so the widgets list must be rebuilt
        // to show it.
        rebuildWidgets();
    }

    private void exportMemos() {
        try {
            Path dir = FabricLoader.getInstance().getGameDir().resolve("memopad").resolve("exports");
            Files.createDirectories(dir);
            // A timestamp such as 20240101_120000 gives the name memo_20240101_120000.txt inside
            // memopad/exports.
            String ts = LocalDateTime.now().format(
                    DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
            Path out = dir.resolve("memo_" + ts + ".txt");
            MemoExporter.export(MemoStorage.getMemos(), out);
            // The status line is shown only when both the client and its player exist; on failure
            // the exception message is shown instead.
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("§a✓ エクスポート: §7exports/" + out.getFileName()), true);
        } catch (IOException e) {
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("§cエクスポート失敗: " + e.getMessage()), true);
        }
    }

    private void importMemos() {
        Path in = FabricLoader.getInstance().getGameDir().resolve("memopad").resolve("import.txt");
        // With no import file, nothing is read and the memos stay as they are.
        if (!Files.exists(in)) {
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("§ememopad/import.txt が見つかりません"), true);
            return;
        }
        try {
            List<MemoData> imported = MemoExporter.importFrom(in);
            // Imported memos are appended, never merged with existing ones, then the widgets are
            // rebuilt so they appear.
            for (MemoData m : imported) MemoStorage.addMemo(m);
            rebuildWidgets();
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("§a✓ " + imported.size() + " 件インポートしました"), true);
        } catch (IOException e) {
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7353(
                        class_2561.method_43470("§cインポート失敗: " + e.getMessage()), true);
        }
    }

    /**
     * Unlike the init hook, this leaves the buttons and the animation alone and only recreates
     * memo widgets, keeping selection by id.
     */
    private void rebuildWidgets() {
        widgets.clear();
        for (MemoData d : MemoStorage.getMemos()) {
            MemoWidget w = new MemoWidget(d);
            w.setSelected(selectedIds.contains(d.id));
            widgets.add(w);
        }
    }

    // ── アニメスケール計算 ──────────────────────────────────────────────

    /** easeOutBack: 少しバウンドして着地 */
    private float animScale() {
        // t runs linearly from 0 to 1 over ANIM_MS. The curve gives 0 at t = 0, about 1.088 at t =
        // 0.5 (overshoot) and exactly 1 at t = 1.
        if (openTime < 0) return 1.0f;
        float t = Math.min(1f, (System.currentTimeMillis() - openTime) / ANIM_MS);
        float c1 = 1.70158f, c3 = c1 + 1f;
        return 1f + c3 * (float)Math.pow(t - 1, 3) + c1 * (float)Math.pow(t - 1, 2);
    }

    /** スケール変換を適用後のマウス座標をメモ座標系に変換 */
    private double effX(double mx) {
        float s = animScale();
        // Inverts the scale about the screen centre: width 400, s = 0.5, mx = 100 gives (100 -
        // 200) / 0.5 + 200 = 0. At scales near 0 the raw value is returned, avoiding division by
        // almost zero.
        return s > 0.01f ? (mx - field_22789 * 0.5) / s + field_22789 * 0.5 : mx;
    }
    private double effY(double my) {
        float s = animScale();
        return s > 0.01f ? (my - field_22790 * 0.5) / s + field_22790 * 0.5 : my;
    }

    /** 固定メモは生座標、通常メモはアニメ逆変換座標を渡す */
    private double wx(MemoWidget w, double mx) { return w.getData().pinned ? mx : effX(mx); }
    /**
     * Pinned memos are drawn without the scale, so they get raw mouse coordinates.
     */
    private double wy(MemoWidget w, double my) { return w.getData().pinned ? my : effY(my); }

    // ────────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // ゲーム背景フェード
        float fade = openTime < 0 ? 1f
                : Math.min(1f, (System.currentTimeMillis() - openTime) / ANIM_MS);
        // Fades the dimming fill in with the same linear t as the scale, raising the top byte from
        // 0 to 0x55.
        ctx.method_25294(0, 0, field_22789, field_22790,
                (int)(0x55 * fade) << 24);

        // ── ボタンはスケールなしで描画 ──
        super.method_25394(ctx, mx, my, delta);

        // ── 固定メモはスケールなしで先に描画 ──────
        List<MemoWidget> dead = new ArrayList<>();
        // Pinned memos are drawn unscaled and first, so unpinned memos drawn afterwards cover
        // them.
        for (MemoWidget w : widgets) {
            if (w.getData().pinned) {
                w.render(ctx, mx, my, delta);
                if (w.isToDelete()) dead.add(w);
            }
        }

        // ── 通常メモはアニメマトリクスで描画 ──
        float sc   = animScale();
        int   amx  = (int) effX(mx);
        int   amy  = (int) effY(my);
        // Push, scale about the centre (translate in, scale, translate back), draw, pop; without
        // the pop, the scale would also affect everything drawn later.
        class_4587 mat = ctx.method_51448();
        mat.method_22903();
        mat.method_46416(field_22789 / 2f, field_22790 / 2f, 0);
        mat.method_22905(sc, sc, 1f);
        mat.method_46416(-field_22789 / 2f, -field_22790 / 2f, 0);
        for (MemoWidget w : widgets) {
            if (!w.getData().pinned) {
                w.render(ctx, amx, amy, delta);
                if (w.isToDelete()) dead.add(w);
            }
        }
        mat.method_22909();

        // ポップアップ（スケールなし・全ウィジェット共通）
        for (MemoWidget w : widgets) w.renderPopupIfNeeded(ctx, mx, my);

        // 削除
        for (MemoWidget w : dead) {
            // Deletion waits until the render loops finish, because removing from widgets while
            // iterating over it would throw.
            selectedIds.remove(w.getData().id);
            MemoStorage.removeMemo(w.getData());
            widgets.remove(w);
        }

        // ラバーバンド描画
        if (rubberBanding) {
            int x1 = Math.min(rbX1, rbX2), y1 = Math.min(rbY1, rbY2);
            int x2 = Math.max(rbX1, rbX2), y2 = Math.max(rbY1, rbY2);
            ctx.method_25294(x1, y1, x2, y2, 0x2060A0FF);
            ctx.method_49601(x1, y1, x2-x1, y2-y1, 0xAA60A0FF);
        }
    }

    /**
     * Empty override: nothing inherited runs here; the fill at the top of the render method does
     * the dimming.
     */
    @Override
    public void method_25420(class_332 ctx) {}

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Walks from the topmost widget down, so only the visible widget under the cursor takes
        // the click.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            MemoWidget w = widgets.get(i);
            // ポップアップ表示中はポップアップ絶対座標（mx/my）、それ以外はアニメ補正
            double wmx = w.isPickerOpen() ? mx : wx(w, mx);
            double wmy = w.isPickerOpen() ? my : wy(w, my);
            if (w.mouseClicked(wmx, wmy, btn)) {
                // Moves the clicked widget to the end of the list so it draws on top from now on.
                widgets.remove(i); widgets.add(w); // 最前面へ
                // Ctrl toggles this memo in the selection. A plain click on an unselected memo
                // makes it the only selected and focused one, while a plain click on a memo that
                // is already selected keeps the group intact.
                if (class_437.method_25441()) {
                    boolean nowSel = !w.isSelected();
                    w.setSelected(nowSel);
                    if (nowSel) selectedIds.add(w.getData().id);
                    else        selectedIds.remove(w.getData().id);
                } else {
                    if (!w.isSelected()) {
                        widgets.forEach(x -> {
                            if (x != w) { x.setSelected(false); selectedIds.remove(x.getData().id); }
                        });
                        widgets.forEach(x -> { if (x != w) x.setFocused(false); });
                    }
                }
                // A group move starts only when several memos are selected and the click did not
                // focus a part of the memo.
                if (w.isSelected() && selectedIds.size() > 1 && w.getFocus() == MemoWidget.Focus.NONE)
                    startGroupMove((int)mx, (int)my);
                return true;
            }
        }
        // A click on empty space clears all selection and focus and starts a zero-size rubber band
        // at the cursor.
        widgets.forEach(x -> { x.setSelected(false); x.setFocused(false); });
        selectedIds.clear();
        rubberBanding = true;
        rbX1 = rbX2 = (int)mx;
        rbY1 = rbY2 = (int)my;
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25401(double mx, double my, double amount) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            MemoWidget w = widgets.get(i);
            // The topmost widget that consumes the scroll stops the search.
            if (w.mouseScrolled(wx(w, mx), wy(w, my), amount)) return true;
        }
        return super.method_25401(mx, my, amount);
    }

    /**
     * Snapshots each selected memo's position so each drag can place it at origin plus total
     * offset.
     */
    private void startGroupMove(int mx, int my) {
        movingGroup = true;
        moveStartMX = mx; moveStartMY = my;
        moveOrigins.clear();
        for (MemoWidget w : widgets) {
            if (w.isSelected()) {
                MemoData d = w.getData();
                moveOrigins.put(d.id, new int[]{d.x, d.y});
            }
        }
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        if (movingGroup) {
            // Offsets are measured from the press: start (100, 100), cursor at (130, 90), origin
            // (40, 60) gives (70, 50). Selected memos without a snapshot are left in place.
            int ddx = (int)mx - moveStartMX, ddy = (int)my - moveStartMY;
            for (MemoWidget w : widgets) {
                if (w.isSelected()) {
                    int[] o = moveOrigins.get(w.getData().id);
                    if (o != null) { w.getData().x = o[0]+ddx; w.getData().y = o[1]+ddy; }
                }
            }
            return true;
        }
        if (rubberBanding) {
            rbX2 = (int)mx; rbY2 = (int)my;
            // Reselects on every drag step, so memos leave the selection again when the band
            // shrinks off them.
            updateRubberBandSelection();
            return true;
        }
        for (int i = widgets.size() - 1; i >= 0; i--) {
            MemoWidget w = widgets.get(i);
            if (w.mouseDragged(wx(w, mx), wy(w, my), btn, dx, dy)) return true;
        }
        return super.method_25403(mx, my, btn, dx, dy);
    }

    private void updateRubberBandSelection() {
        int x1=Math.min(rbX1,rbX2), y1=Math.min(rbY1,rbY2);
        int x2=Math.max(rbX1,rbX2), y2=Math.max(rbY1,rbY2);
        for (MemoWidget w : widgets) {
            MemoData d = w.getData();
            // Overlap test on open intervals: a memo that only touches the band's edge is not
            // selected.
            boolean inside = d.x < x2 && d.x + d.width > x1 && d.y < y2 && d.y + d.height > y1;
            w.setSelected(inside);
            if (inside) selectedIds.add(d.id); else selectedIds.remove(d.id);
        }
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // Only the group move saves on release; a rubber-band release just ends the band.
        if (movingGroup) { movingGroup = false; MemoStorage.save(); return true; }
        if (rubberBanding) { rubberBanding = false; return true; }
        // Release is sent to every widget, not only the topmost, so any widget still in a drag can
        // finish it.
        widgets.forEach(w -> w.mouseReleased(wx(w, mx), wy(w, my), btn));
        return super.method_25406(mx, my, btn);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        boolean ctrl = class_437.method_25441();
        if (ctrl && key == GLFW.GLFW_KEY_N) { addBlankMemo(); return true; }
        // Ctrl+W removes the topmost focused memo; with none focused it closes the screen, which
        // saves.
        if (ctrl && key == GLFW.GLFW_KEY_W) {
            for (int i = widgets.size()-1; i >= 0; i--) {
                MemoWidget w = widgets.get(i);
                if (w.isFocused()) {
                    selectedIds.remove(w.getData().id);
                    MemoStorage.removeMemo(w.getData());
                    widgets.remove(i);
                    return true;
                }
            }
            method_25419();
            return true;
        }
        // Only the topmost focused widget sees the key: Escape drops its focus, and any other key
        // it does not use falls through to the checks below.
        for (int i = widgets.size()-1; i >= 0; i--) {
            MemoWidget w = widgets.get(i);
            if (w.isFocused()) {
                if (key == GLFW.GLFW_KEY_ESCAPE) { w.setFocused(false); return true; }
                if (w.keyPressed(key, scan, mods)) return true;
                break;
            }
        }
        boolean anyFocused = widgets.stream().anyMatch(MemoWidget::isFocused);
        if (!anyFocused) {
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_M)
            { method_25419(); return true; }
            // Delete or Backspace removes all selected memos, but only while no memo has focus, so
            // they still edit text inside a focused memo.
            if ((key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE)
                    && !selectedIds.isEmpty()) { deleteSelectedMemos(); return true; }
        }
        return false;
    }

    @Override
    public boolean method_25400(char ch, int mods) {
        for (int i = widgets.size()-1; i >= 0; i--) {
            MemoWidget w = widgets.get(i);
            // A widget with an open picker gets typed characters even when not focused.
            if (w.isFocused() || w.isPickerOpen())
                if (w.charTyped(ch, mods)) return true;
        }
        return false;
    }

    private void deleteSelectedMemos() {
        // Removes each selected memo from both storage and the widgets list in one pass.
        widgets.removeIf(w -> {
            if (selectedIds.contains(w.getData().id)) {
                MemoStorage.removeMemo(w.getData());
                return true;
            }
            return false;
        });
        selectedIds.clear();
    }

    @Override public boolean method_25421() { return true; }

    /**
     * Saves before handing on, so every close path (Escape, M, Ctrl+W) persists the memos.
     */
    @Override
    public void method_25419() { MemoStorage.save(); super.method_25419(); }
}
