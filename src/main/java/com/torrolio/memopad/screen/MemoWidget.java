/*
 * Draws one sticky note from a MemoData record and edits that record in place: a header with grip
 * dots, the title and four buttons, a wrapped body with § color codes and markdown checkboxes, and
 * a corner resize grip. Each frame render reads the data, and wrap splits the body into VLine rows
 * that keep their offset into data.text. The click, cursor and selection code maps between those
 * rows and text offsets. mouseClicked starts a move, resize or opacity drag, mouseDragged applies
 * it, and mouseReleased ends it and saves. Text edits first push a snapshot onto the undo stack
 * and are then saved through MemoStorage, while the color picker popup is drawn only through
 * renderPopupIfNeeded.
 */
package com.torrolio.memopad.screen;

import com.torrolio.memopad.MemoColors;
import com.torrolio.memopad.MemoData;
import com.torrolio.memopad.MemoMarkdown;
import com.torrolio.memopad.MemoStorage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class MemoWidget {

    // ─── Konstanten ──────────────────────────────────────────────────────────

    public static final int HEADER_H   = 20;
    /**
     * Lower bounds that apply only while the resize grip is dragged; sizes set by auto height or
     * loaded data are not checked against them.
     */
    public static final int MIN_W      = 80;
    public static final int MIN_H      = 50;

    /**
     * Inner margin around the body. The wrap width is data.width minus 2 * PAD, divided by the
     * font scale.
     */
    private static final int PAD       = 5;
    private static final int BTN       = 12;   // Pin / Color / Font / Close
    private static final int BTN_GAP   = 2;
    /**
     * Side of the square hit zone in the bottom-right corner. It is tested after the buttons and
     * before the header.
     */
    private static final int RESIZE_Z  = 10;   // Resize-Griff
    private static final int LINE_GAP  = 2;    // Pixel extra zwischen Body-Zeilen
    /**
     * A second header click within this many ms of the first starts title editing, and only while
     * no field has focus.
     */
    private static final long DCLICK   = 350;  // ms für Doppelklick

    // ─── Focus / Selection ──────────────────────────────────────────────────

    public enum Focus { NONE, TITLE, BODY }
    /**
     * Field that receives keys and typed characters. While it is NONE, keyPressed and charTyped
     * return false.
     */
    private Focus focus = Focus.NONE;

    // Undo
    private record UndoState(String title, int tCur, String body, int bCur) {}
    /**
     * Snapshots of title, body and both cursors, newest first. undo() pops the front; anchors are
     * not stored, so undo clears any selection.
     */
    private final Deque<UndoState> undo = new ArrayDeque<>();

    // Title cursor / selection (−1 = kein Anchor)
    private int tCur  = 0;
    /**
     * The selection is the range from min(tAnch, tCur) up to max(tAnch, tCur). The first
     * Shift+arrow sets the anchor to the cursor, and later ones keep it.
     */
    private int tAnch = -1;

    // Body cursor / selection
    private int  bCur    = 0;
    /**
     * Same scheme as the title, as offsets into data.text. These count § codes and markdown
     * characters, not the drawn glyphs.
     */
    private int  bAnch   = -1;

    private boolean showCursor = true;
    private long    lastBlink  = 0;

    // Drag / Resize
    private boolean dragging    = false;
    /**
     * Pointer offset from the note's top-left corner at press time, so the note keeps its grab
     * point while it moves.
     */
    private int     dragOX, dragOY;
    private boolean resizing    = false;
    /**
     * Pointer position and note size at press time. The new size is the start size plus the
     * pointer's travel.
     */
    private int     rsMX, rsMY, rsW, rsH;

    // Doppelklick
    private long lastHdrClick = 0;

    // Farbpicker offen?
    private boolean showPicker   = false;

    // Auswahl / Löschen
    private boolean selected      = false;
    /**
     * Set by the close button. The widget only raises this flag; its owner reads isToDelete.
     */
    private boolean toDelete      = false;
    public  boolean isToDelete()  { return toDelete; }
    public  boolean isFocused()   { return focus != Focus.NONE; }
    public  boolean isSelected()  { return selected; }
    public  void    setSelected(boolean v) { selected = v; }
    public  Focus   getFocus()    { return focus; }
    public  boolean isPickerOpen(){ return showPicker; }

    // ─── Daten ───────────────────────────────────────────────────────────────

    private final MemoData data;

    // ─── Sichtbare Body-Zeile ────────────────────────────────────────────────

    public static class VLine {
        /**
         * Raw text of one wrapped row, including § codes and markdown. It never contains the '\n'
         * that ended its paragraph.
         */
        public final String text;
        public final int    startPos; // Index im vollständigen data.text
        VLine(String t, int s) { text = t; startPos = s; }
    }

    // ─── Konstruktor ─────────────────────────────────────────────────────────

    public MemoWidget(MemoData data) {
        // Both cursors start at the end of their strings and both anchors start at -1, so there is
        // no selection.
        this.data = data;
        bCur = data.text.length();
        tCur = data.title.length();
    }

    public MemoData getData() { return data; }

    // ─── Öffentliche API ─────────────────────────────────────────────────────

    public void    setFocused(boolean v) {
        // Focusing always picks the body, never the title. Unfocusing also closes the color
        // picker.
        focus = v ? Focus.BODY : Focus.NONE;
        if (!v) showPicker = false;
    }

    // ─── Farb-Hilfsmethoden ──────────────────────────────────────────────────

    private int col(int f) { return MemoColors.get(data.colorTheme, f, data.customColor); }
    private boolean isLight() { return MemoColors.isLight(data.colorTheme); }
    /**
     * Sizes outside the open range 0.4 to 2.0 fall back to 1.0, so a stored 0 or 2.0 both draw at
     * scale 1.
     */
    private float getFs() { return (data.fontSize > 0.4f && data.fontSize < 2.0f) ? data.fontSize : 1.0f; }

    /**
     * Scales only the alpha byte by the note's opacity. Example: 0x50000000 at opacity 0.5 gives
     * 80 * 0.5 = 40, which is 0x28000000. At opacity 1 or more the color is returned unchanged.
     */
    private int fade(int color) {
        if (data.opacity >= 1f) return color;
        int a = (color >>> 24) & 0xFF;
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, (int)(a * data.opacity))) << 24);
    }

    /**
     * Button fill, lighter on hover. Light themes get grey fills and dark themes get dark
     * blue-grey ones.
     */
    private int btnBg(boolean hover) {
        return isLight() ? (hover ? 0xFFAAAAAA : 0xFFCCCCC8) : (hover ? 0xFF404050 : 0xFF28283A);
    }

    // ─── Geometrie ───────────────────────────────────────────────────────────

    private int closeX()  { return data.x + data.width - BTN - BTN_GAP; }
    private int pinX()    { return closeX() - BTN - BTN_GAP; }
    private int fontX()   { return pinX() - BTN - BTN_GAP; }
    private int colorX()  { return fontX() - BTN - BTN_GAP; }
    private int btnY()    { return data.y + (HEADER_H - BTN) / 2; }
    private int titleX()  { return data.x + PAD + 14; }
    private int titleMaxW(){ return colorX() - BTN_GAP - titleX(); }

    /**
     * The wrap width is in unscaled units because rows are drawn under a scale of fs. Example:
     * width 120 at fs 1.25 gives 110 / 1.25 = 88, and it never goes below 10.
     */
    private List<VLine> bodyLines(class_327 tr) {
        float fs = getFs();
        return wrap(tr, data.text, Math.max(10, (int)((data.width - PAD * 2) / fs)));
    }

    // Zeilenabstand inkl. LINE_GAP (Schrifthöhe 9)
    private int lhN(class_327 tr) { return tr.field_2000 + LINE_GAP; }  // un-skaliert, für Textabstand
    /**
     * Row step in whole screen pixels, used for the note's height. Examples: fs 1.25 gives
     * ceil(13.75) = 14, and fs 0.75 gives ceil(8.25) = 9. Mouse hit-tests use the exact step.
     */
    private int lhS(class_327 tr) { return (int)Math.ceil(lhN(tr) * getFs()); } // skaliert

    // ─── Code-Tag-Hilfsmethoden ──────────────────────────────────────────────

    /** Entfernt formatting codes für HUD und Trimming. */
    public static String stripCodes(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§' && i + 1 < s.length()) i++;
            else sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Returns the color of the last § code found before index pos - 1, or defaultColor if there is
     * none. It gives the color a wrapped row inherits. Example: in "§cAB\nCD", the row starting at
     * 5 finds §c at 0 and gets 0xFFFF5555.
     */
    public static int getColorAt(String text, int pos, int defaultColor) {
        int color = defaultColor;
        for (int i = 0; i < pos - 1 && i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                color = codeToColor(text.charAt(i + 1), defaultColor);
                i++;
            }
        }
        return color;
    }

    /**
     * Case-insensitive, so 'C' and 'c' both give 0xFFFF5555. The 'r' code and any unknown
     * character give def.
     */
    public static int codeToColor(char code, int def) {
        return switch (Character.toLowerCase(code)) {
            case '0' -> 0xFF000000; case '1' -> 0xFF0000AA; case '2' -> 0xFF00AA00;
            case '3' -> 0xFF00AAAA; case '4' -> 0xFFAA0000; case '5' -> 0xFFAA00AA;
            case '6' -> 0xFFFFAA00; case '7' -> 0xFFAAAAAA; case '8' -> 0xFF555555;
            case '9' -> 0xFF5555FF; case 'a' -> 0xFF55FF55; case 'b' -> 0xFF55FFFF;
            case 'c' -> 0xFFFF5555; case 'd' -> 0xFFFF55FF; case 'e' -> 0xFFFFFF55;
            case 'f' -> 0xFFFFFFFF; case 'r' -> def;
            default  -> def;
        };
    }

    /**
     * Draws the runs between codes one after another, moving cx by each run's measured width. A
     * code switches the color for the next run and takes no space; 'r' returns to defaultColor,
     * not to lineStartColor. A § in the last position is drawn as text.
     */
    public static void drawFormatted(class_332 ctx, class_327 tr, String text, int x, int y, int lineStartColor, int defaultColor) {
        int cx = x;
        int curColor = lineStartColor;
        int segStart = 0;
        for (int i = 0; i <= text.length(); i++) {
            boolean atEnd  = (i == text.length());
            boolean atCode = !atEnd && text.charAt(i) == '§' && i + 1 < text.length();
            if (atEnd || atCode) {
                if (i > segStart) {
                    String seg = text.substring(segStart, i);
                    ctx.method_51433(tr, seg, cx, y, curColor, false);
                    cx += tr.method_1727(seg);
                }
                if (atCode) {
                    curColor = codeToColor(text.charAt(i + 1), defaultColor);
                    i++;
                    segStart = i + 1;
                }
            }
        }
    }

    /**
     * Width of the first charPos characters with codes removed. charPos is capped at the text
     * length, so a cursor past the row end measures the whole row.
     */
    private static int visualW(class_327 tr, String text, int charPos) {
        return tr.method_1727(stripCodes(text.substring(0, Math.min(charPos, text.length()))));
    }

    // ─── Rendern ─────────────────────────────────────────────────────────────

    public void render(class_332 ctx, int mx, int my, float delta) {
        class_327 tr = class_310.method_1551().field_1772;

        // Auto-Höhe
        if (data.autoHeight) {
            // Auto height only grows the note here and never shrinks it.
            int r = reqH(tr);
            if (r > data.height) data.height = r;
        }

        int x = data.x, y = data.y, w = data.width, h = data.height;

        // Schatten
        ctx.method_25294(x + 3, y + 3, x + w + 3, y + h + 3, fade(0x50000000));

        // Body
        ctx.method_25294(x, y, x + w, y + h, fade(col(MemoColors.BODY_BG)));

        // Header
        ctx.method_25294(x, y, x + w, y + HEADER_H, fade(col(MemoColors.HEADER_BG)));

        // Trennlinie Header/Body
        ctx.method_25294(x, y + HEADER_H - 1, x + w, y + HEADER_H, fade(isLight() ? 0x50000000 : 0x50FFFFFF));

        // Rahmen (focus/selected/pin jeweils unterschiedlich)
        int bc = (focus != Focus.NONE || selected) ? col(MemoColors.BORDER_FOCUS)
               : data.pinned ? col(MemoColors.BORDER_PIN)
               : col(MemoColors.BORDER);
        // Border priority: focused or selected first, then pinned, then the plain border.
        ctx.method_49601(x, y, w, h, fade(bc));
        // 1px-Extrarand bei selected
        if (selected) ctx.method_49601(x - 1, y - 1, w + 2, h + 2, 0x88FFFFFF);

        // Grip-Punkte
        int gc = isLight() ? 0x60000000 : 0x60FFFFFF;
        int gcy = y + HEADER_H / 2;
        // Two columns of three 2×2 dots, at -4, 0 and +4 px around the header's middle.
        for (int row = -1; row <= 1; row++) {
            ctx.method_25294(x + 3,  gcy + row * 4, x + 5,  gcy + row * 4 + 2, gc);
            ctx.method_25294(x + 7,  gcy + row * 4, x + 9,  gcy + row * 4 + 2, gc);
        }

        // Buttons
        renderBtn(ctx, tr, closeX(), "×", col(MemoColors.BORDER_PIN), mx, my);
        // The buttons are drawn before the title and body, so long text draws over them; the title
        // is trimmed to stop at the color button.
        renderPinBtn(ctx, tr, mx, my);
        renderFontBtn(ctx, tr, mx, my);
        renderColorBtn(ctx, mx, my);

        renderTitle(ctx, tr, x, y);
        renderBody(ctx, tr, x, y, w, h);

        // Resize-Griff
        int rc = fade(isLight() ? 0xAA888880 : 0xFF606070);
        // Three horizontal and three vertical bars, 3, 6 and 9 px long, all ending at the
        // bottom-right corner.
        for (int i = 1; i <= 3; i++) {
            ctx.method_25294(x + w - i * 3, y + h - 2, x + w - 1, y + h - 1, rc);
            ctx.method_25294(x + w - 2, y + h - i * 3, x + w - 1, y + h - 1, rc);
        }
    }

    // ─── Render im Spielmodus (HUD) ───────────────────────────────────────────

    public void renderHud(class_332 ctx, int x, int y, int w, int h, class_327 tr) {
        // Draws at the passed position and size, but wrapping still uses data.width. There is no
        // title placeholder, no cursor and no selection, and the border is always the pin border.
        ctx.method_25294(x + 3, y + 3, x + w + 3, y + h + 3, fade(0x50000000));
        ctx.method_25294(x, y, x + w, y + h, fade(col(MemoColors.BODY_BG)));
        ctx.method_25294(x, y, x + w, y + HEADER_H, fade(col(MemoColors.HEADER_BG)));
        ctx.method_25294(x, y + HEADER_H - 1, x + w, y + HEADER_H, fade(isLight() ? 0x50000000 : 0x50FFFFFF));
        ctx.method_49601(x, y, w, h, fade(col(MemoColors.BORDER_PIN)));

        int gc = isLight() ? 0x60000000 : 0x60FFFFFF;
        int gcy = y + HEADER_H / 2;
        for (int row = -1; row <= 1; row++) {
            ctx.method_25294(x + 3,  gcy + row * 4, x + 5,  gcy + row * 4 + 2, gc);
            ctx.method_25294(x + 7,  gcy + row * 4, x + 9,  gcy + row * 4 + 2, gc);
        }

        // The title is trimmed to the note width minus the padding and the grip area (w - 24). An
        // empty title is not drawn.
        if (!data.title.isEmpty())
            ctx.method_51433(tr, trimW(tr, data.title, w - PAD * 2 - 14),
                x + PAD + 14, y + (HEADER_H - tr.field_2000) / 2, fade(col(MemoColors.TEXT_TITLE)), false);

        // HUD mit gleichem Rendering wie Desktop
        float fs   = getFs();
        int   lhN  = lhN(tr);
        int   bx   = x + PAD;
        int   by   = y + HEADER_H + PAD;
        // Limit in unscaled units. A row is skipped only when its top is past this value, so the
        // last drawn row can reach past the bottom padding.
        int   maxY = (int)((y + h - PAD - by) / fs);
        int   defCol = fade(col(MemoColors.TEXT_BODY));
        int   cbSz   = tr.field_2000 - 1;
        List<VLine> lines = bodyLines(tr);

        // Push, move to the body origin, then scale by fs. Everything up to the pop draws in
        // unscaled coordinates relative to the body corner.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx, by, 0);
        ctx.method_51448().method_22905(fs, fs, 1f);

        for (int i = 0; i < lines.size(); i++) {
            int ly = i * lhN;
            if (ly > maxY) break;
            VLine vl = lines.get(i);
            // checkboxState is 0 for a plain row, 1 for an open box and 2 for a ticked one.
            int cbState = MemoMarkdown.checkboxState(vl.text);

            if (cbState != 0) {
                boolean checked = (cbState == 2);
                ctx.method_25294(0, ly, cbSz, ly + cbSz, isLight() ? 0x25000000 : 0x25FFFFFF);
                ctx.method_49601(0, ly, cbSz, cbSz, defCol);
                if (checked)
                    ctx.method_25294(2, ly+2, cbSz-2, ly+cbSz-2, fade(col(MemoColors.ACCENT)));
                String content = MemoMarkdown.checkboxContent(vl.text);
                int lineCol = checked ? fade(isLight() ? 0xFF999990 : 0xFF888888) : defCol;
                // Unlike the desktop body, HUD checkbox rows start in the row color and do not
                // inherit codes from earlier text.
                drawFormatted(ctx, tr, MemoMarkdown.processInline(content), cbSz + 2, ly, lineCol, lineCol);
            } else {
                int sc = getColorAt(data.text, vl.startPos, defCol);
                drawFormatted(ctx, tr, MemoMarkdown.processInline(vl.text), 0, ly, sc, defCol);
            }
        }
        ctx.method_51448().method_22909();

        int rc = fade(isLight() ? 0xAA888880 : 0xFF606070);
        for (int i = 1; i <= 3; i++) {
            ctx.method_25294(x + w - i * 3, y + h - 2, x + w - 1, y + h - 1, rc);
            ctx.method_25294(x + w - 2, y + h - i * 3, x + w - 1, y + h - 1, rc);
        }
    }

    // ─── Scroll / Popup ──────────────────────────────────────────────────────

    /** Scroll-Handler: ändert die Deckkraft. */
    public boolean mouseScrolled(double mx, double my, double amount) {
        // Each scroll unit moves opacity by 0.05, clamped to 0.1 to 1.0; for example 0.5 scrolled
        // by -1 becomes 0.45. Every step is saved at once.
        if (!isInBounds(mx, my)) return false;
        data.opacity = Math.max(0.1f, Math.min(1.0f, data.opacity + (float)amount * 0.05f));
        MemoStorage.save();
        return true;
    }

    public void renderPopupIfNeeded(class_332 ctx, int mx, int my) {
        // render never draws the picker, so the caller decides when it appears by calling this.
        if (showPicker) renderColorPicker(ctx, mx, my);
    }

    private void renderTitle(class_332 ctx, class_327 tr, int x, int y) {
        int trx  = titleX();
        // Centres the text row in the header: (20 - 9) / 2 = 5 px from the top.
        int tY   = y + (HEADER_H - tr.field_2000) / 2;
        int titleCol = fade(col(MemoColors.TEXT_TITLE));

        // While the title is edited, a tint marks the editable strip up to the color button.
        if (focus == Focus.TITLE) {
            // Hintergrund-Tint
            ctx.method_25294(trx - 2, tY - 1, colorX() - BTN_GAP, tY + tr.field_2000 + 1,
                fade(isLight() ? 0x28000000 : 0x28FFFFFF));
            // Auswahl
            if (tAnch >= 0) {
                int selMin = Math.min(tAnch, tCur), selMax = Math.max(tAnch, tCur);
                // Selection edges are prefix widths of the untrimmed title, so a selection past
                // the trim point can extend under the buttons.
                int hx1 = trx + tr.method_1727(data.title.substring(0, selMin));
                int hx2 = trx + tr.method_1727(data.title.substring(0, selMax));
                if (hx1 < hx2) ctx.method_25294(hx1, tY, hx2, tY + tr.field_2000, fade(col(MemoColors.SELECTION)));
            }
        }

        // The placeholder shows only when the title is empty and not being edited, so the cursor
        // never sits on placeholder text.
        if (data.title.isEmpty() && focus != Focus.TITLE) {
            ctx.method_51433(tr, "double-click to rename",
                trx, tY, fade(isLight() ? 0x66000000 : 0x66FFFFFF), false);
        } else {
            ctx.method_51433(tr, trimW(tr, data.title, titleMaxW()), trx, tY, titleCol, false);
        }

        if (focus == Focus.TITLE && blink()) {
            // The cursor index is capped at the title length before the prefix is measured.
            int cursorX = trx + tr.method_1727(data.title.substring(0, Math.min(tCur, data.title.length())));
            ctx.method_25294(cursorX, tY, cursorX + 1, tY + tr.field_2000, titleCol);
        }
    }

    private void renderBody(class_332 ctx, class_327 tr, int x, int y, int w, int h) {
        int bx   = x + PAD;
        int by   = y + HEADER_H + PAD;
        int maxY = y + h - PAD;

        float fs   = getFs();
        int   lhN  = lhN(tr);
        // Converts the bottom limit into unscaled units, to compare with the unscaled row tops ly.
        int   maxNY = (int)((maxY - by) / fs);
        List<VLine> lines = bodyLines(tr);
        int defCol   = fade(col(MemoColors.TEXT_BODY));
        int linkCol  = fade(col(MemoColors.ACCENT));
        int selCol   = fade(col(MemoColors.SELECTION));
        // Both are -1 without an anchor, which turns highlighting off for every row.
        int selMin   = bAnch >= 0 ? Math.min(bAnch, bCur) : -1;
        int selMax   = bAnch >= 0 ? Math.max(bAnch, bCur) : -1;
        int cbSz = tr.field_2000 - 1;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx, by, 0);
        ctx.method_51448().method_22905(fs, fs, 1f);

        for (int i = 0; i < lines.size(); i++) {
            VLine vl = lines.get(i);
            int ly = i * lhN;
            if (ly > maxNY) break;

            // Checkbox-Prüfung (auf raw text)
            int cbState = MemoMarkdown.checkboxState(vl.text);

            // Selektions-Hervorhebung (raw text)
            if (selMin >= 0) {
                int ll = vl.text.length();
                // The selection touches this row if it starts before the row's end and ends after
                // the row's start. It is then clamped to the row's own offsets.
                if (selMin < vl.startPos + ll && selMax > vl.startPos) {
                    int sInL = Math.max(0, selMin - vl.startPos);
                    int eInL = Math.min(ll,  selMax - vl.startPos);
                    int x1 = tr.method_1727(stripCodes(vl.text.substring(0, Math.min(sInL, ll))));
                    // When the selection runs past this row, the highlight extends 2 px beyond the
                    // text, which marks the line break as selected.
                    int x2 = selMax > vl.startPos + ll
                        ? tr.method_1727(stripCodes(vl.text)) + 2
                        : tr.method_1727(stripCodes(vl.text.substring(0, Math.min(eInL, ll))));
                    // On checkbox rows the highlight never starts or ends left of the content,
                    // which begins at cbSz + 2.
                    if (cbState != 0) {
                        x1 = Math.max(x1, cbSz + 2);
                        x2 = Math.max(x2, cbSz + 2);
                    }
                    // The fill runs to x2 + 1, so a selected empty row (x1 == x2) still shows a 1
                    // px mark.
                    if (x1 < x2 + 1)
                        ctx.method_25294(x1, ly, x2 + 1, ly + tr.field_2000, selCol);
                }
            }

            if (cbState != 0) {
                // Checkbox zeichnen
                boolean checked = (cbState == 2);
                int cbBg = isLight() ? 0x25000000 : 0x25FFFFFF;
                ctx.method_25294(0, ly, cbSz, ly + cbSz, cbBg);
                ctx.method_49601(0, ly, cbSz, cbSz, defCol);
                if (checked)
                    ctx.method_25294(2, ly + 2, cbSz - 2, ly + cbSz - 2, linkCol);

                // Inhalt danach
                String content = MemoMarkdown.checkboxContent(vl.text);
                int lineCol = checked ? fade(isLight() ? 0xFF999990 : 0xFF888888) : defCol;
                // The inherited color is taken after up to four raw characters of the row, so
                // codes within the checkbox prefix count and the rest of the row starts from the
                // row color.
                int lineStartColor = getColorAt(data.text, vl.startPos + Math.min(4, vl.text.length()), lineCol);
                drawFormatted(ctx, tr, MemoMarkdown.processInline(content), cbSz + 2, ly, lineStartColor, lineCol);
            } else {
                // Normaler Text: Zeilenfarb-Kontinuität + processInline + drawFormatted
                int lineStartColor = getColorAt(data.text, vl.startPos, defCol);
                drawFormatted(ctx, tr, MemoMarkdown.processInline(vl.text), 0, ly, lineStartColor, defCol);
            }

            // Cursor
            if (focus == Focus.BODY && blink()) {
                // Row i owns offsets from its start up to just before the next row's start; the
                // last row takes everything from its start on. At a wrap without a newline, the
                // shared offset belongs to the later row.
                int nxt = (i + 1 < lines.size()) ? lines.get(i + 1).startPos : data.text.length() + 1;
                boolean here = (i == lines.size() - 1) ? bCur >= vl.startPos
                             : (bCur >= vl.startPos && bCur < nxt);
                if (here) {
                    // Offset within the row, capped at the row length. This catches a cursor
                    // sitting on the row's ending '\n'.
                    int rel = Math.min(bCur - vl.startPos, vl.text.length());
                    int cursorX;
                    if (cbState != 0) {
                        // On checkbox rows the first four raw characters are not drawn, so the
                        // cursor is placed in the content and clamped to its start.
                        int relInContent = Math.max(0, rel - 4);
                        String content = MemoMarkdown.checkboxContent(vl.text);
                        cursorX = cbSz + 2 + tr.method_1727(stripCodes(content.substring(0, Math.min(relInContent, content.length()))));
                    } else {
                        cursorX = visualW(tr, vl.text, rel);
                    }
                    // The body cursor is always opaque white, whatever the theme or opacity.
                    ctx.method_25294(cursorX, ly, cursorX + 1, ly + tr.field_2000, 0xFFFFFFFF);
                }
            }
        }

        ctx.method_51448().method_22909();
    }

    // ─── Buttons ─────────────────────────────────────────────────────────────

    private void renderBtn(class_332 ctx, class_327 tr, int bx, String lbl, int c, int mx, int my) {
        int by = btnY();
        // Half-open hit box, BTN pixels wide and high, the same test mouseClicked uses.
        boolean h = mx >= bx && mx < bx + BTN && my >= by && my < by + BTN;
        ctx.method_25294(bx, by, bx + BTN, by + BTN, btnBg(h));
        ctx.method_49601(bx, by, BTN, BTN, c);
        int labelX = bx + (BTN - tr.method_1727(lbl)) / 2;
        ctx.method_51433(tr, lbl, labelX, by + (BTN - tr.field_2000) / 2, c, false);
    }

    private void renderPinBtn(class_332 ctx, class_327 tr, int mx, int my) {
        int c = data.pinned ? col(MemoColors.ACCENT)
              : (isLight() ? 0xFF888880 : 0xFF888898);
        // A filled star when pinned and a hollow one when not. Pinned also switches the border
        // color in render.
        renderBtn(ctx, tr, pinX(), data.pinned ? "★" : "☆", c, mx, my);
    }

    private void renderFontBtn(class_332 ctx, class_327 tr, int mx, int my) {
        int bx = fontX(), by = btnY();
        boolean h = mx >= bx && mx < bx + BTN && my >= by && my < by + BTN;
        ctx.method_25294(bx, by, bx + BTN, by + BTN, btnBg(h));
        // The font button's border does not depend on hover; only its fill changes.
        ctx.method_49601(bx, by, BTN, BTN, isLight() ? 0xFF808080 : 0xFF606070);
        String lbl = fontLabel();
        int labelX = bx + (BTN - tr.method_1727(lbl)) / 2;
        ctx.method_51433(tr, lbl, labelX, by + (BTN - tr.field_2000) / 2, fade(col(MemoColors.TEXT_TITLE)), false);
    }

    private void renderColorBtn(class_332 ctx, int mx, int my) {
        int bx = colorX(), by = btnY();
        boolean h = mx >= bx && mx < bx + BTN && my >= by && my < by + BTN;
        ctx.method_25294(bx, by, bx + BTN, by + BTN, btnBg(h));
        // The inner square previews the theme's accent color. A white border marks an open picker.
        ctx.method_25294(bx + 3, by + 3, bx + BTN - 3, by + BTN - 3, col(MemoColors.ACCENT));
        ctx.method_49601(bx, by, BTN, BTN, showPicker ? 0xFFFFFFFF : (isLight() ? 0xFF808080 : 0xFF606070));
    }

    // ─── Farbpicker ──────────────────────────────────────────────────────────

    private void renderColorPicker(class_332 ctx, int mx, int my) {
        class_327 tr = class_310.method_1551().field_1772;
        int SW = 16, G = 4, COLS = 5;
        // The grid is 5 swatches of 16 px with 4 px gaps, 96 px wide. totalH = 2 * 20 + 8 + 14 =
        // 62, room for two swatch rows, the slider and its label.
        int swW = COLS * SW + (COLS - 1) * G;
        int slH = 8;
        int totalH = 2 * (SW + G) + slH + 14;

        // Picker mittig unter dem Farb-Button, aber im Widget-Bereich
        int px = Math.max(data.x + 2, Math.min(data.x + data.width - swW - 10, colorX() - swW / 2));
        int py = data.y + HEADER_H + 4;

        // Hintergrund
        ctx.method_25294(px - 5, py - 5, px + swW + 5, py + totalH, 0xFF151520);
        ctx.method_49601(px - 5, py - 5, swW + 10, totalH + 5, 0xFF606070);

        // Swatch-Raster
        for (int i = 0; i < MemoColors.THEME_COUNT; i++) {
            // Swatch i sits in column i % 5 and row i / 5. The same formula is repeated in
            // mouseClicked, so both must change together.
            int c = i % COLS, row = i / COLS;
            int sx = px + c * (SW + G), sy = py + row * (SW + G);
            ctx.method_25294(sx, sy, sx + SW, sy + SW, MemoColors.THEMES[i][MemoColors.HEADER_BG]);
            ctx.method_25294(sx + 4, sy + 4, sx + SW - 4, sy + SW - 4,
                MemoColors.THEMES[i][MemoColors.ACCENT]);
            boolean hov = mx >= sx && mx < sx + SW && my >= sy && my < sy + SW;
            // The current theme gets a white border and a hovered one light grey.
            ctx.method_49601(sx, sy, SW, SW, data.colorTheme == i ? 0xFFFFFFFF
                : (hov ? 0xFFCCCCCC : 0xFF505060));
        }

        // Opacity-Slider
        int slY = py + 2 * (SW + G) + 6;
        // The stored opacity is clamped for display, so 0.5 fills half the 96 px bar and reads
        // "Opacity 50%".
        float op = Math.max(0.1f, Math.min(1f, data.opacity));
        ctx.method_25294(px, slY, px + swW, slY + slH, 0xFF252530);
        ctx.method_25294(px, slY, px + (int)(swW * op), slY + slH, col(MemoColors.ACCENT));
        ctx.method_49601(px, slY, swW, slH, 0xFF606070);
        ctx.method_51433(tr, String.format("Opacity %.0f%%", op * 100),
            px, slY + slH + 3, 0xFFAAAAAA, false);
    }

    private String fontLabel() {
        float f = getFs();
        // Under 0.85 is S, under 1.15 is M, and anything larger is L. With the presets from
        // cycleFont: 0.75 gives S, 1.0 gives M, 1.25 gives L.
        return f < 0.85f ? "S" : f < 1.15f ? "M" : "L";
    }

    // ─── Blink ───────────────────────────────────────────────────────────────

    private boolean blink() {
        long n = System.currentTimeMillis();
        // Toggles once more than 530 ms have passed since the last toggle. Calling it several
        // times in one frame does not toggle faster.
        if (n - lastBlink > 530) { showCursor = !showCursor; lastBlink = n; }
        return showCursor;
    }

    // ─── Eingabe ─────────────────────────────────────────────────────────────

    public boolean mouseClicked(double mx, double my, int btn) {
        int x = data.x, y = data.y, w = data.width, h = data.height;
        // The state is captured before the picker block closes the picker, so a click on the color
        // button while it is open leaves it closed instead of reopening it.
        boolean pickerWasOpen = showPicker;

        // Farbpicker-Klick hat Vorrang
        if (showPicker) {
            int SW = 16, G = 4, COLS = 5;
            int swW = COLS * SW + (COLS - 1) * G;
            // This layout must match renderColorPicker and mouseDragged exactly, or clicks land on
            // different swatches than the ones drawn.
            int px = Math.max(x + 2, Math.min(x + w - swW - 10, colorX() - swW / 2));
            int py = data.y + HEADER_H + 4;

            for (int i = 0; i < MemoColors.THEME_COUNT; i++) {
                int c = i % COLS, row = i / COLS;
                int sx = px + c * (SW + G), sy = py + row * (SW + G);
                if (mx >= sx && mx < sx + SW && my >= sy && my < sy + SW) {
                    data.colorTheme = i;
                    showPicker = false;
                    MemoStorage.save();
                    return true;
                }
            }
            // Slider
            int slY = py + 2 * (SW + G) + 6;
            if (mx >= px && mx < px + swW && my >= slY && my < slY + 8) {
                // Maps the pointer across the 96 px bar to opacity, clamped to 0.1 to 1; a click
                // 48 px in gives 0.5. It also starts the slider drag that mouseDragged continues.
                data.opacity = Math.max(0.1f, Math.min(1f, (float)(mx - px) / swW));
                opacityDragging = true;
                MemoStorage.save();
                return true;
            }
            // A click that misses the picker closes it and is then handled like any other click;
            // on the color button it stays closed.
            showPicker = false; // außerhalb → schließen
        }

        // Bounds are inclusive on all edges, as in isInBounds. A click outside unfocuses the note
        // and is reported as not handled.
        if (mx < x || mx > x + w || my < y || my > y + h) { setFocused(false); return false; }

        int by = btnY();

        // Close
        int bx = closeX();
        // Close only raises the delete flag; nothing is saved here.
        if (mx >= bx && mx < bx + BTN && my >= by && my < by + BTN) { toDelete = true; return true; }
        // Pin
        bx = pinX();
        if (mx >= bx && mx < bx + BTN && my >= by && my < by + BTN) {
            data.pinned = !data.pinned; MemoStorage.save(); return true;
        }
        // Font
        bx = fontX();
        if (mx >= bx && mx < bx + BTN && my >= by && my < by + BTN) { cycleFont(); return true; }
        // Color picker
        bx = colorX();
        if (mx >= bx && mx < bx + BTN && my >= by && my < by + BTN) {
            showPicker = !pickerWasOpen; return true;
        }
        // Resize-Griff
        if (mx >= x + w - RESIZE_Z && my >= y + h - RESIZE_Z) {
            resizing = true; rsMX = (int)mx; rsMY = (int)my; rsW = w; rsH = h;
            data.autoHeight = false; return true;
        }

        // Header → Drag oder Doppelklick für Titel-Edit
        if (my >= y && my < y + HEADER_H) {
            long now = System.currentTimeMillis();
            // A fast second click while nothing has focus enters title editing at the clicked
            // character. While the body has focus, header clicks only drag.
            if (now - lastHdrClick < DCLICK && focus == Focus.NONE) {
                focus = Focus.TITLE; tCur = titlePosFromX((int)mx); tAnch = -1; lastHdrClick = 0;
            } else {
                // Each single header click starts a move, and mouseReleased ends it.
                lastHdrClick = now; dragging = true; dragOX = (int)mx - x; dragOY = (int)my - y;
            }
            return true;
        }

        // Body
        focus = Focus.BODY;
        class_327 tr = class_310.method_1551().field_1772;
        List<VLine> lines = bodyLines(tr);
        if (!lines.isEmpty()) {
            int bodyY = data.y + HEADER_H + PAD;
            // The exact scaled step, matching the drawn rows. The rounded lhS is only used for
            // height.
            float lhS = lhN(tr) * getFs();
            // The row comes from screen y in the drawn (exact) scaled steps and is clamped to
            // existing lines, so clicks below the text hit the last line.
            int lineIdx = Math.max(0, Math.min((int)((my - bodyY) / lhS), lines.size() - 1));
            VLine vl = lines.get(lineIdx);
            int cbState = MemoMarkdown.checkboxState(vl.text);
            // Pointer x relative to the body's left edge, in unscaled units like the row layout.
            int bxLocal = (int)((mx - (data.x + PAD)) / getFs());
            int cbSz = tr.field_2000 - 1;
            // A click within the first cbSz + 4 = 12 unscaled px toggles the box. This replaces
            // the box at the line start ("[  ]" is one character longer) and leaves the cursor
            // where it was.
            if (cbState != 0 && bxLocal >= 0 && bxLocal < cbSz + 4) {
                int pos = vl.startPos;
                // Only toggles when at least three characters remain from the row start. Otherwise
                // the click falls through to cursor placement.
                if (pos + 3 <= data.text.length()) {
                    pushUndo();
                    data.text = data.text.substring(0, pos)
                              + (cbState == 1 ? "[x]" : "[ ]")
                              + data.text.substring(pos + (vl.text.startsWith("[  ]") ? 4 : 3));
                    MemoStorage.save();
                    return true;
                }
            }
        }
        int cc = bodyPosFromClick((int)mx, (int)my);
        // Shift-click extends an existing selection. Without an anchor, shift-click does not start
        // one; it just moves the cursor.
        if (class_437.method_25442() && bAnch >= 0) { bCur = cc; }
        else { bAnch = -1; bCur = cc; }
        return true;
    }

    /**
     * Set by a click on the opacity slider and cleared on release.
     */
    private boolean opacityDragging = false;

    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        if (opacityDragging) {
            int SW = 16, G = 4, COLS = 5;
            int swW = COLS * SW + (COLS - 1) * G;
            int px = Math.max(data.x + 2, Math.min(data.x + data.width - swW - 10, colorX() - swW / 2));
            // Uses the same clamped px as the picker, and saves only on release, not on each move.
            data.opacity = Math.max(0.1f, Math.min(1f, (float)(mx - px) / swW));
            return true;
        }
        // The move is not clamped to the screen, so a note can be dragged partly or fully off it.
        if (dragging)  { data.x = (int)mx - dragOX; data.y = (int)my - dragOY; return true; }
        if (resizing)  {
            // Example: starting at width 120 and moving the pointer 60 px left gives 60, which is
            // raised to MIN_W = 80.
            data.width  = Math.max(MIN_W, rsW + (int)mx - rsMX);
            data.height = Math.max(MIN_H, rsH + (int)my - rsMY);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(double mx, double my, int btn) {
        // The opacity drag is checked first. Each kind of drag saves once when the button is
        // released.
        if (opacityDragging) { opacityDragging = false; MemoStorage.save(); return true; }
        if (dragging || resizing) { resizing = false; dragging = false; MemoStorage.save(); return true; }
        return false;
    }

    // ─── Tastatur ────────────────────────────────────────────────────────────

    public boolean keyPressed(int key, int scan, int mods) {
        if (focus == Focus.NONE) return false;
        boolean ctrl  = class_437.method_25441();
        boolean shift = class_437.method_25442();

        // Ctrl+A/C/X/V/Z
        if (ctrl) {
            switch (key) {
                case GLFW.GLFW_KEY_A -> { selectAll(); return true; }
                case GLFW.GLFW_KEY_C -> { copySelection(); return true; }
                // Paste replaces the selection. onChanged runs for title pastes too, and it saves
                // and grows the height from the body.
                case GLFW.GLFW_KEY_V -> { pushUndo(); if (focus == Focus.TITLE) delTitleSel(); else delBodySel();
                             paste(); onChanged(); return true; }
                // The snapshot is pushed even when nothing is selected. The text is copied before
                // it is deleted, so it reaches the clipboard.
                case GLFW.GLFW_KEY_X -> { pushUndo(); copySelection(); if (focus == Focus.TITLE) delTitleSel(); else delBodySel();
                             onChanged(); return true; }
                case GLFW.GLFW_KEY_Z -> { undo(); return true; }
            }
        }

        return focus == Focus.TITLE ? titleKey(key, shift) : bodyKey(key, shift);
    }

    private boolean titleKey(int key, boolean shift) {
        String t = data.title;
        switch (key) {
            // Escape ends editing altogether; the title selection is dropped and no save is
            // needed.
            case GLFW.GLFW_KEY_ESCAPE -> { focus = Focus.NONE; tAnch = -1; return true; }
            // These keys leave the title and move editing to the body. Escape stops editing entirely.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_KP_ENTER -> { focus = Focus.BODY; tAnch = -1; return true; }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (tAnch >= 0) { pushUndo(); delTitleSel(); }
                else if (tCur > 0) { pushUndo(); data.title = t.substring(0, tCur-1) + t.substring(tCur); tCur--; }
                MemoStorage.save(); return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (tAnch >= 0) { pushUndo(); delTitleSel(); }
                else if (tCur < t.length()) { pushUndo(); data.title = t.substring(0, tCur) + t.substring(tCur+1); }
                MemoStorage.save(); return true;
            }
            // Without Shift the selection is dropped; with Shift the anchor is set only if none
            // exists, so it stays where the selection began while the cursor moves.
            case GLFW.GLFW_KEY_RIGHT -> { if (!shift) { tAnch=-1; } else if (tAnch<0) { tAnch=tCur; } if (tCur<t.length()) tCur++; return true; }
            case GLFW.GLFW_KEY_LEFT -> { if (!shift) { tAnch=-1; } else if (tAnch<0) { tAnch=tCur; } if (tCur>0) tCur--; return true; }
            case GLFW.GLFW_KEY_HOME -> { if (!shift) { tAnch=-1; } else if (tAnch<0) { tAnch=tCur; } tCur=0; return true; }
            case GLFW.GLFW_KEY_END -> { if (!shift) { tAnch=-1; } else if (tAnch<0) { tAnch=tCur; } tCur=t.length(); return true; }
        }
        return false;
    }

    private boolean bodyKey(int key, boolean shift) {
        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                pushUndo(); delBodySel();
                // Any selection is deleted first, then a '\n' goes in at the cursor, which starts
                // a new paragraph row in wrap.
                data.text = data.text.substring(0, bCur) + "\n" + data.text.substring(bCur);
                bCur++; onChanged(); return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (bAnch >= 0) { pushUndo(); delBodySel(); }
                else if (bCur > 0) { pushUndo(); data.text = data.text.substring(0, bCur-1) + data.text.substring(bCur); bCur--; }
                onChanged(); return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (bAnch >= 0) { pushUndo(); delBodySel(); }
                else if (bCur < data.text.length()) { pushUndo(); data.text = data.text.substring(0, bCur) + data.text.substring(bCur+1); }
                onChanged(); return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } if (bCur<data.text.length()) bCur++; return true; }
            case GLFW.GLFW_KEY_LEFT -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } if (bCur>0) bCur--; return true; }
            // Up and Down move by wrapped rows, not paragraphs, and keep the horizontal position
            // as closely as moveCursorV can.
            case GLFW.GLFW_KEY_DOWN -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } moveCursorV(1); return true; }
            case GLFW.GLFW_KEY_UP -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } moveCursorV(-1); return true; }
            // Home and End jump to the start and end of the whole body, not of the current row.
            case GLFW.GLFW_KEY_HOME -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } bCur=0; return true; }
            case GLFW.GLFW_KEY_END -> { if (!shift) { bAnch=-1; } else if (bAnch<0) { bAnch=bCur; } bCur=data.text.length(); return true; }
        }
        return false;
    }

    public boolean charTyped(char ch, int mods) {
        // Characters below 32 (control characters) are ignored. Each typed character pushes its
        // own undo snapshot, so undo steps back one character at a time.
        if (focus == Focus.NONE || ch < 32) return false;
        pushUndo();
        if (focus == Focus.TITLE) {
            delTitleSel();
            data.title = data.title.substring(0, tCur) + ch + data.title.substring(tCur);
            tCur++; MemoStorage.save();
        } else {
            delBodySel();
            data.text = data.text.substring(0, bCur) + ch + data.text.substring(bCur);
            bCur++; onChanged();
        }
        return true;
    }

    // ─── Undo ────────────────────────────────────────────────────────────────

    private void pushUndo() {
        undo.addFirst(new UndoState(data.title, tCur, data.text, bCur));
    }

    private void undo() {
        // Undoing with an empty stack does nothing. Restored cursors come from the snapshot and
        // both anchors are cleared.
        if (undo.isEmpty()) return;
        UndoState s = undo.removeFirst();
        data.title = s.title(); tCur = s.tCur(); tAnch = -1;
        data.text  = s.body();  bCur = s.bCur();  bAnch = -1;
        MemoStorage.save();
    }

    // ─── Clipboard ───────────────────────────────────────────────────────────

    private void selectAll() {
        // The anchor goes to 0 and the cursor to the end, which covers the whole field.
        if (focus == Focus.TITLE) { tAnch = 0; tCur = data.title.length(); }
        else                      { bAnch = 0; bCur = data.text.length();  }
    }

    private void copySelection() {
        // Does nothing without an anchor. The substring in raw offsets, codes included, goes to
        // field_1774.method_1455.
        if (focus == Focus.TITLE && tAnch >= 0) {
            class_310.method_1551().field_1774.method_1455(
                data.title.substring(Math.min(tAnch,tCur), Math.max(tAnch,tCur)));
        } else if (focus == Focus.BODY && bAnch >= 0) {
            class_310.method_1551().field_1774.method_1455(
                data.text.substring(Math.min(bAnch,bCur), Math.max(bAnch,bCur)));
        }
    }

    private void delBodySel() {
        // Does nothing without an anchor. Afterwards the cursor sits at the selection's start.
        if (bAnch<0) return;
        int selMin=Math.min(bAnch,bCur), selMax=Math.max(bAnch,bCur);
        data.text = data.text.substring(0,selMin) + data.text.substring(selMax);
        bCur=selMin; bAnch=-1;
    }

    private void delTitleSel() {
        if (tAnch<0) return;
        int selMin=Math.min(tAnch,tCur), selMax=Math.max(tAnch,tCur);
        data.title = data.title.substring(0,selMin) + data.title.substring(selMax);
        tCur=selMin; tAnch=-1;
    }

    private void paste() {
        String clip = class_310.method_1551().field_1774.method_1460();
        // A null or empty clipboard leaves the field and cursor unchanged. Undo has still been
        // pushed by the caller.
        if (clip==null||clip.isEmpty()) return;
        if (focus == Focus.TITLE) {
            // The title stays on one line: "a\r\nb" first becomes "a\r b" and then "a b". Body
            // pastes are inserted unchanged.
            clip = clip.replace("\n"," ").replace("\r","");
            data.title = data.title.substring(0,tCur)+clip+data.title.substring(tCur);
            tCur+=clip.length();
        } else {
            data.text = data.text.substring(0,bCur)+clip+data.text.substring(bCur);
            bCur+=clip.length();
        }
    }

    // ─── Texthilfsmethoden ───────────────────────────────────────────────────

    private void cycleFont() {
        float f = getFs();
        // Cycles 1.0 to 1.25 to 0.75 and back to 1.0. Auto height goes on so the next render grows
        // the note for the larger text.
        data.fontSize = f < 0.85f ? 1.0f : f < 1.15f ? 1.25f : 0.75f;
        data.autoHeight = true;
        MemoStorage.save();
    }

    private void onChanged() {
        class_327 tr = class_310.method_1551().field_1772;
        int r = reqH(tr);
        // Only grows the note. Auto height is switched on only when growth was needed.
        if (r > data.height) { data.height = r; data.autoHeight = true; }
        MemoStorage.save();
    }

    private int reqH(class_327 tr) {
        // Header, padding, rows times the rounded scaled step, then padding. An empty body counts
        // as one row. Example: 3 rows at fs 1.25 give 20 + 5 + 3 * 14 + 5 = 72.
        return HEADER_H + PAD + Math.max(bodyLines(tr).size(), 1) * lhS(tr) + PAD;
    }

    private int titlePosFromX(int mx) {
        class_327 tr = class_310.method_1551().field_1772;
        String t = data.title;
        int trx  = titleX();
        for (int i=0;i<=t.length(); i++)
            if (trx + tr.method_1727(t.substring(0,i)) >= mx) return i;
        return t.length();
    }

    private int bodyPosFromClick(int mx, int my) {
        class_327 tr = class_310.method_1551().field_1772;
        float fs = getFs();
        int bx = data.x + PAD, by = data.y + HEADER_H + PAD;
        List<VLine> lines = bodyLines(tr);
        float lhS = lhN(tr) * fs;
        // The row is picked exactly as in mouseClicked and clamped to the existing rows, so clicks
        // below the text land on the last row.
        int idx = Math.max(0, Math.min((int)((my - by) / lhS), lines.size()-1));
        VLine vl = lines.get(idx);
        int mxN = (int)((mx - bx) / fs);
        // Klick auf Code-Tag überspringt diesen (§X hat Breite 0)
        int visW = 0, i = 0;
        // A checkbox line draws its content after the box (cbSz + 2 = 10), without the prefix.
        if (MemoMarkdown.checkboxState(vl.text) != 0) {
            // Starts right of the box at font height + 1 = 10 px, matching cbSz + 2, and at the
            // first character after the prefix.
            visW = tr.field_2000 + 1; i = vl.text.length() - MemoMarkdown.checkboxContent(vl.text).length();
        }
        while (i < vl.text.length()) {
            char c = vl.text.charAt(i);
            if (c == '§' && i + 1 < vl.text.length()) { i += 2; continue; }
            int cw = tr.method_1727(String.valueOf(c));
            // Stops when the pointer is left of a character's midpoint, so clicking its right half
            // puts the cursor after it. Codes are skipped as zero width.
            if (visW + cw/2 >= mxN) break;
            visW += cw;
            i++;
        }
        // Capped at the text length, so the result is always a valid insertion point.
        return Math.min(vl.startPos + i, data.text.length());
    }

    private void moveCursorV(int dir) {
        class_327 tr = class_310.method_1551().field_1772;
        List<VLine> lines = bodyLines(tr);
        int cur = 0;
        for (int i=0;i<lines.size();i++) {
            int nxt = (i+1<lines.size()) ? lines.get(i+1).startPos : data.text.length()+1;
            // Finds the cursor's row with the same ownership rule renderBody uses for drawing the
            // cursor.
            if (i==lines.size()-1 ? bCur>=lines.get(i).startPos
                                  : (bCur>=lines.get(i).startPos && bCur<nxt))
            { cur=i; break; }
        }
        int tgt = cur+dir;
        // On the first row Up and on the last row Down leave the cursor where it is.
        if (tgt<0||tgt>=lines.size()) return;
        VLine cl=lines.get(cur), tl=lines.get(tgt);
        // Visual x of the cursor on its current row, with codes removed. The target row is
        // searched for the character nearest to it.
        int relX = visualW(tr, cl.text, Math.min(bCur-cl.startPos, cl.text.length()));
        // Finde Zeichenindex in tl.text, der am nächsten an relX liegt (Code-Tags überspringen)
        int p = tl.text.length(); // default: Ende
        int vw = 0, i = 0;
        while (i < tl.text.length()) {
            char c = tl.text.charAt(i);
            if (c == '§' && i + 1 < tl.text.length()) { i += 2; continue; }
            int cw = tr.method_1727(String.valueOf(c));
            // The same midpoint rule as click placement. If no character passes, the cursor goes
            // to the end of the target row.
            if (vw + cw/2 >= relX) { p = i; break; }
            vw += cw; i++;
        }
        bCur = Math.min(tl.startPos + p, data.text.length());
    }

    // ─── Wrapping ────────────────────────────────────────────────────────────

    public static List<VLine> wrap(class_327 tr, String text, int maxW) {
        // Splits on '\n' and then cuts each paragraph greedily: from the longest remainder, one
        // character is dropped at a time until the width without markdown fits maxW. The cut can
        // fall anywhere, even mid-word. At least one character is always taken, so the loop moves
        // forward even when a single character is too wide.
        List<VLine> r = new ArrayList<>();
        // Empty text still yields one empty row at offset 0, so the cursor and reqH always have a
        // row to use.
        if (text.isEmpty()) { r.add(new VLine("",0)); return r; }
        int pos=0;
        while (pos<=text.length()) {
            int nl=text.indexOf('\n',pos);
            int end=nl<0?text.length():nl;
            String seg=text.substring(pos,end);
            if (seg.isEmpty()) {
                // Empty paragraphs give empty rows at their offset. Example: "ab\n" becomes "ab"
                // at 0 and "" at 3.
                r.add(new VLine("",pos));
            } else {
                int wi=0;
                while (wi<seg.length()) {
                    int len=seg.length()-wi;
                    // Breite ohne Markdown-Tags berechnen – entspricht gerendertem Text
                    while (len>1 && tr.method_1727(
                            MemoMarkdown.stripAllForWidth(seg.substring(wi,wi+len))) > maxW) len--;
                    r.add(new VLine(seg.substring(wi,wi+len), pos+wi));
                    wi+=len;
                }
            }
            if (nl<0) break;
            pos=nl+1;
        }
        return r;
    }

    // ─── Geometrie ───────────────────────────────────────────────────────────

    static String trimW(class_327 tr, String t, int maxW) {
        // Fits by the width without codes and returns the original string when it fits. Otherwise
        // characters are dropped from the end until the stripped text plus "…" fits. If nothing
        // fits, the result is "…" alone.
        if (tr.method_1727(stripCodes(t)) <= maxW) return t;
        while (!t.isEmpty() && tr.method_1727(stripCodes(t) + "…") > maxW)
            t = t.substring(0, t.length() - 1);
        return t + "…";
    }

    /**
     * Inclusive on all four edges, the same test mouseClicked uses to decide whether a click
     * belongs to this note.
     */
    public boolean isInBounds(double mx, double my) {
        return mx >= data.x && mx <= data.x + data.width
            && my >= data.y && my <= data.y + data.height;
    }
}
