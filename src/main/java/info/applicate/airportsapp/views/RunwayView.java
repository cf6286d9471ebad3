/*
 * Draws an airport runway diagram in a custom view. setAirport stores the airport and runs
 * prepareRunways. That method keeps runways that have threshold coordinates, projects each end to
 * x = longitude in radians and y = Mercator latitude, and records the ends in endpoints and
 * runwayPath. Each onDraw copies runwayPath into labelPath and adds rectangles for approach,
 * identifier and dimension labels, recomputing bounds after each group because label sizes depend
 * on the current extent; fitTransform then builds one matrix that maps those bounds into the
 * padded, y-flipped view. Runway lines, text and approach chevrons are drawn through that matrix,
 * a no-data message takes their place when no runway has coordinates, and a magnetic variation
 * compass may be added at the bottom left. One Paint serves every step, so properties set by one
 * step carry over into the next.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.interfaces.Label;
import info.applicate.airportsapp.models.Airport;
import info.applicate.airportsapp.models.Runway;
import info.applicate.airportsapp.models.helper.RunwayApproachLabel;
import info.applicate.airportsapp.models.helper.RunwayTextLabel;
import info.applicate.airportsapp.models.helper.Size;
import info.applicate.airportsapp.utils.AirportUtilities;

import java.util.ArrayList;

/**
 * A view for drawing runway diagrams for an airport.
 *
 * The approach of this View is to draw all of the runways into a path. The path's bounds can be easily computed at
 * any point, and if labels are to be included, the label positions can also be computed. The path (collection of
 * runways and labels) is then scaled to fit the bounds of the enclosing View. Using this technique, the
 * text labels (runway names) are able to be drawn in the correct locations.
 */
public class RunwayView extends View {
    // Cached values
    private int viewWidth = 0;
    /**
     * Along with viewWidth, refreshed from the measured size at the start of each onDraw, so both
     * hold pixel sizes that are current only while drawing.
     */
    private int viewHeight = 0;
    
    // Settings
    private boolean showIdentifiers = true;
    /**
     * Read from the dimensions attribute; enables the length-by-width text placed beside each
     * runway.
     */
    private boolean showLabels = true;
    /**
     * When set, only the runway object returned by the airport's getLongestRunway gets a dimension
     * label. The constructor's attribute default is true, which replaces this initial value.
     */
    private boolean longestRunwayOnly = false;
    /**
     * Enables chevron markers at runway ends. Their rectangles are added to the bounds before
     * identifiers are placed, so identifier font sizes account for them.
     */
    private boolean showApproaches = true;
    /**
     * setAirport also turns this off on tablets in portrait orientation, and nothing here turns it
     * back on.
     */
    private boolean showVariation = true;
    private boolean showScale = true;
    private boolean showCenterline = true;

    /**
     * Pixel inset kept on every side between the view edge and the fitted drawing. It comes from
     * the runwayPadding attribute in dp (default 40). The no-data message must also fit inside it.
     */
    private final int padding;

    /**
     * Divisor of the fitted target height that sets the smallest identifier font. Because target
     * height in path units maps to roughly the view height in pixels, identifiers come out at
     * least about viewHeight / 27 pixels.
     */
    private final float textScaleLarge = 27.0f;
    /**
     * Same role as textScaleLarge, for the dimension labels.
     */
    private final float textScaleSmall = 26.0f;

    // Inner helpers
    private Matrix transform;
    /**
     * When true, runways are filled with white instead of their surface-type color.
     */
    private boolean useHighlightColor = false;
    
    // Constants
    private int variationArrowColor;
    /**
     * Color of the approach chevrons. This and the other colors are resolved once in the
     * constructor.
     */
    private int approachColor;
    /**
     * Fill for label text, painted over a stroked outline in strokeTextColor.
     */
    private int textFillColor;
    /**
     * Color of the no-data message.
     */
    private int emptyTextColor;
    /**
     * Background of the no-data case, and the runway color when useHighlightColor is set.
     */
    private int whiteColor;
    /**
     * Outline drawn under each label so the text stays readable where it crosses runways.
     */
    private int strokeTextColor;
    
    // Data
    private Airport airport = null;
    /**
     * The airport's full runway list, including runways without threshold coordinates. In the
     * no-data case, its size picks which message is shown.
     */
    private ArrayList<Runway> runways;
    /**
     * Rebuilt on every onDraw in creation order (approaches, then identifiers, then dimensions),
     * which is also the order they are painted.
     */
    private ArrayList<Label> labels;
    /**
     * Four floats per visible runway (x1, y1, x2, y2). They first hold raw longitude and latitude
     * in degrees, then are overwritten in place with projected values. Block i matches
     * visibleRunways index i.
     */
    private float[] endpoints;
    /**
     * Runways with at least one nonzero threshold coordinate, in the airport's list order.
     */
    private ArrayList<Runway> visibleRunways;

    // Misc
    private final PointF startPoint;
    /**
     * Scratch point, overwritten for each runway in onDraw and passed to the label builders, which
     * read it but do not keep it.
     */
    private final PointF endPoint;
    private final PointF variationOrigin;
    /**
     * Multiplier that turns degrees into radians, pi / 180.
     */
    private final float degreesToRadians;
    /**
     * Pixel floor for runway and approach strokes, so very narrow runways stay visible at small
     * scales.
     */
    private final float minStrokeWidth;
    /**
     * Turns the runway width field into path units. Multiplied further by the fit scale and
     * latitudeStretch, it gives pixels.
     */
    private final float widthScale;
    /**
     * Capacity of endpoints, in runways.
     */
    private final int maxRunways;
    /**
     * Outline width for dimension text (4 dp); thickStrokeWidth (8 dp) outlines identifiers.
     */
    private final int thinStrokeWidth;
    private final int thickStrokeWidth;
    /**
     * Distance of the compass origin from the view's left and bottom edges.
     */
    private final int variationMargin;
    /**
     * The only paint used to draw. Color, style, stroke width, cap, text size and fake bold set by
     * one step stay in effect for later steps.
     */
    private final Paint paint;
    /**
     * Used only to measure text at a fixed size, so measuring does not change the drawing paint.
     */
    private Paint measurePaint;
    /**
     * The runway segments plus every label rectangle. It is used only to compute bounds and is not
     * drawn.
     */
    private final Path labelPath;
    /**
     * One moveTo/lineTo segment per visible runway, in projected coordinates, built by
     * prepareRunways.
     */
    private final Path runwayPath;
    /**
     * Width and height of the compass box. onDraw resets it to viewHeight / 24 by viewHeight / 6
     * before each use, so the initial 35 by 100 is replaced.
     */
    private final Size variationSize;
    
    /**
     * Offsets in path units written by fitTransform. On the axis with room to spare they center
     * the drawing; on the tight axis they equal padding / scale.
     */
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    // Constructors
    public RunwayView(Context context) {
        // Code-only construction; each attribute falls back to the default passed to its getter.
        this(context, null);
    }
    
    public RunwayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunwayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        paint = new Paint();
        measurePaint = new Paint();
        paint.setAntiAlias(true);
        transform = new Matrix();
        
        // Cache some stuff
        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        variationArrowColor = resources.getColor(R.color.runway_variation_arrow);
        approachColor = resources.getColor(R.color.runway_arrow_color);
        textFillColor = resources.getColor(R.color.black);
        emptyTextColor = resources.getColor(R.color.text_light);
        whiteColor = resources.getColor(R.color.white);
        strokeTextColor = resources.getColor(R.color.second_grey);

        // Each getter below supplies the value used when the attribute is absent.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RunwayView);
        // Get attributes
        showIdentifiers =  a.getBoolean(R.styleable.RunwayView_identifiers, true);
        showLabels = a.getBoolean(R.styleable.RunwayView_dimensions, true);
        longestRunwayOnly = a.getBoolean(R.styleable.RunwayView_longestRunwayOnly, true);
        showApproaches = a.getBoolean(R.styleable.RunwayView_approaches, true);
        showVariation = a.getBoolean(R.styleable.RunwayView_variation, true);

        // The padding attribute is read as a plain integer count of dp and converted to pixels;
        // the default 40 dp is 120 px at density 3.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a.getInt(R.styleable.RunwayView_runwayPadding, 40), metrics);

        // Recycled only after every attribute has been read.
        a.recycle();
        
        // Data Objects
        startPoint = new PointF();
        endPoint = new PointF();
        variationOrigin = new PointF();
        
        degreesToRadians = (float) Math.PI / 180.0f;
        minStrokeWidth = 2.5f;
        widthScale = 5E-8f;
        maxRunways = 25;
        
        // All strokes and margins are in DP, so we have to convert. Luckily, we have display metrics.
        thinStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        thickStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        variationMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        
        labelPath = new Path();
        runwayPath = new Path();
        variationSize = new Size(35, 100);
    }

    /**
     * Set the Airport data for this view.
     *
     * @param airport The Airport object to depict.
     */
    public void setAirport(Airport airport) {
        // Sorting runs before airport.runways is read, so the runways are drawn in sorted order
        // and later ones paint over earlier ones.
        this.airport = airport;
        airport.sortRunwaysBySurfaceType();

        runways = airport.runways;
        // onDraw touches labels, visibleRunways and endpoints only when airport is non-null, and
        // all three are created in this call. A diagram therefore appears only after setAirport
        // has run.
        labels = new ArrayList<>();
        visibleRunways = runways != null ? new ArrayList<>(runways.size()) : new ArrayList<Runway>();

        // The check uses the orientation at the time of this call; after a rotation, the flag
        // stays off.
        if (DataManager.getInstance().isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showVariation = false;
        }

        if (airport != null) {
            prepareRunways();
        }

        // Schedules a redraw; the label layout itself is computed in onDraw.
        invalidate();
    }

    /**
     * Creates the path describing all the runways.
     */
    private void prepareRunways() {
        float latitude;
        float longitude;
        
        // Reset so that a second setAirport call does not add to the previous airport's segments.
        runwayPath.reset();
        visibleRunways.clear();
        
        // A new array on each call, with four slots for each of up to maxRunways runways.
        endpoints = new float[maxRunways * 4];
     
        for (final Runway runway : runways) {
            // A runway whose four coordinates are all zero has no threshold data and is skipped.
            // If every runway is skipped, onDraw shows the threshold-coordinates message.
            if (runway.longitude1 == 0 && runway.longitude2 == 0 && runway.latitude1 == 0 && runway.latitude2 == 0) {
                continue;
            }

            // The index equals the count of runways accepted so far, so accepted runways pack into
            // consecutive four-float blocks with no gaps.
            int visibleRunwaysIndex = visibleRunways.size(); // This is also the number of runways in the path

            latitude = (float) runway.latitude1;
            longitude = (float) runway.longitude1;
            // Longitude is stored as x and latitude as y, so east is +x and north is +y until the
            // view transform flips y.
            endpoints[visibleRunwaysIndex * 4] = longitude;
            endpoints[visibleRunwaysIndex * 4 + 1] = latitude;

            latitude = (float) runway.latitude2;
            longitude = (float) runway.longitude2;
            endpoints[visibleRunwaysIndex * 4 + 2] = longitude;
            endpoints[visibleRunwaysIndex * 4 + 3] = latitude;
            
            visibleRunways.add(runway);
        }
        
        if (!visibleRunways.isEmpty()) {
            final int n = visibleRunways.size();

            for (int i = 0; i < n; i++) {
                // The blocks are converted in place: longitude stays linear as radians, and
                // latitude is projected on the next lines.
                float x1 = endpoints[i * 4] * degreesToRadians;
                float y1 = endpoints[i * 4 + 1] * degreesToRadians;
                float x2 = endpoints[i * 4 + 2] * degreesToRadians;
                float y2 = endpoints[i * 4 + 3] * degreesToRadians;
                // Mercator latitude, ln((1 + sin φ) / cos φ) = ln(tan(π/4 + φ/2)). For example,
                // 45° gives about 0.881. North-south distances stretch by 1 / cos φ, the same
                // factor that latitudeStretch applies to widths in onDraw.
                y1 = (float) Math.log((1.0 + Math.sin(y1)) / Math.cos(y1));
                y2 = (float) Math.log((1.0 + Math.sin(y2)) / Math.cos(y2));

                endpoints[i * 4] = x1;
                endpoints[i * 4 + 1] = y1;
                endpoints[i * 4 + 2] = x2;
                endpoints[i * 4 + 3] = y2;
                
                // Each runway is a separate subpath, so the path bounds cover every endpoint.
                runwayPath.moveTo(x1, y1);
                runwayPath.lineTo(x2, y2);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        if (airport != null) {
            // Rebuilt from runwayPath on each draw, so label rectangles from the previous frame do
            // not pile up.
            labelPath.reset();
            labelPath.addPath(runwayPath);
            labels.clear();

            if (!visibleRunways.isEmpty()) {
                final int numVisibleRunways = visibleRunways.size();

                // START - Compute label positions (labels are added as rectangles to the path)
                RectF bounds = new RectF();
                // First bounds cover only the runway segments.
                labelPath.computeBounds(bounds, true);

                if (showIdentifiers || showLabels || showApproaches) {
                    Size size = new Size(viewWidth, viewHeight);
                    // target.height is the path-unit height that the view height will roughly span
                    // once fitted. Label builders use it to set a minimum font or marker size that
                    // stays readable in pixels.
                    Size target = fitSize(bounds, size);

                    if (showApproaches) {
                        for (int i = 0; i < numVisibleRunways; i++) {
                            final Runway r = visibleRunways.get(i);
                            startPoint.set(endpoints[i * 4], endpoints[i * 4 + 1]);
                            endPoint.set(endpoints[i * 4 + 2], endpoints[i * 4 + 3]);

                            RunwayApproachLabel[] approachLabels = createApproachLabels(r, startPoint, endPoint, canvas, target);

                            for (RunwayApproachLabel label : approachLabels) {
                                labels.add(label);
                                // Adding the rectangle makes the label part of the area that the
                                // final transform must fit.
                                labelPath.addRect(label.rect, Path.Direction.CW);
                            }
                        }

                        // Recompute bounds
                        labelPath.computeBounds(bounds, true);
                        // The bounds grew with the approach rectangles, so the target is
                        // recomputed before identifiers size their text.
                        target = fitSize(bounds, size);
                    }

                    if (showIdentifiers) {
                        for (int i = 0; i < numVisibleRunways; i++) {
                            final Runway r = visibleRunways.get(i);
                            startPoint.set(endpoints[i * 4], endpoints[i * 4 + 1]);
                            endPoint.set(endpoints[i * 4 + 2], endpoints[i * 4 + 3]);
                            
                            RunwayTextLabel[] ids= createIdentifierLabels(r, startPoint, endPoint, target);

                            for (RunwayTextLabel label : ids) {
                                labels.add(label);
                                labelPath.addRect(label.rect, Path.Direction.CW);
                            }
                        }
                        
                        // recompute bounds
                        labelPath.computeBounds(bounds, true);
                        target = fitSize(bounds, size);
                    }

                    if (showLabels) {
                        Runway longestRunway = null;
                        if (longestRunwayOnly) {
                            longestRunway = airport.getLongestRunway();
                        }

                        for (int i = 0; i < numVisibleRunways; i++) {
                            final Runway r = visibleRunways.get(i);

                            // Compared by reference, so only the exact object that
                            // getLongestRunway returns is labeled; if it returns null, no runway
                            // is labeled.
                            if (longestRunwayOnly && r != longestRunway) {
                                continue;
                            }

                            startPoint.set(endpoints[i * 4], endpoints[i * 4 + 1]);
                            endPoint.set(endpoints[i * 4 + 2], endpoints[i * 4 + 3]);

                            RunwayTextLabel runwayLabel = createRunwayLabel(r, startPoint, endPoint, target);

                            labels.add(runwayLabel);
                            labelPath.addRect(runwayLabel.rect, Path.Direction.CW);
                        }
                    }
                }

                // END - Compute label positions

                // Compute transform to fit path into this view's frame
                final RectF requestedRect = new RectF(0, 0, viewWidth, viewHeight); // The bounds we wanna use
                // After this call, the bounds contain every runway and every label rectangle.
                labelPath.computeBounds(bounds, true); // Refresh bounds so they contain the updated label positions
                
                // fitTransform only pre-concatenates onto transform, so the matrix must start as
                // the identity.
                transform.reset();
                float scale = fitTransform(bounds, requestedRect);
                // END - Compute scaling transform

                // START - Draw Runways
                final float latitudeStretch = (float) Math.abs(1.0 / Math.cos((visibleRunways.get(0).latitude1) * degreesToRadians));

                for (int i = 0; i < numVisibleRunways; i++) {
                    final Runway r = visibleRunways.get(i);
                    final float[] points = {
                            endpoints[i * 4], endpoints[i * 4 + 1],
                            endpoints[i * 4 + 2], endpoints[i * 4 + 3]
                    };
                    
                    // Maps the projected ends straight to view pixels.
                    transform.mapPoints(points);
                    
                    // width × widthScale gives path units, × scale gives pixels, × latitudeStretch
                    // matches the Mercator stretch; the result is floored at 2.5 px.
                    final float strokeWidth = Math.max(r.width * widthScale * scale * latitudeStretch, minStrokeWidth);

                    paint.setColor(useHighlightColor ? whiteColor : getResources().getColor(r.getRunwayColorForSurfaceType()));
                    paint.setStrokeWidth(strokeWidth);
                    // A square cap extends each line by half the stroke width past both ends.
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    
                    canvas.drawLine(points[0], points[1], points[2], points[3], paint);
                }

                PointF rectOrigin = new PointF();
                PointF origin = new PointF();

                // END - Draw Runways
                
                // START - Overlay other (text) labels
                for (Label l : labels) {
                    if (l instanceof RunwayTextLabel) {
                        RunwayTextLabel label = (RunwayTextLabel)l;
                        // The rectangle's top-left corner in path units becomes the text baseline
                        // origin once mapped to pixels.
                        rectOrigin.set(label.rect.left, label.rect.top);
                        
                        float[] p = new float[] { rectOrigin.x, rectOrigin.y };
                        
                        transform.mapPoints(p);
                        rectOrigin.set(p[0], p[1]);
                        
                        // Label font sizes are stored in path units; multiplying by scale gives
                        // pixels.
                        float fontSize = label.fontSize * scale;
                        // The transform flips y, so an angle measured counterclockwise in the path
                        // becomes a clockwise canvas rotation; negating it keeps the text along
                        // the runway.
                        float elevationAngle = -label.lineAngle;

                        paint.setTextSize(fontSize);
                        
                        paint.setColor(strokeTextColor);
                        paint.setStyle(Paint.Style.STROKE);
                        // Identifier labels never set type here, so they get the thick outline.
                        paint.setStrokeWidth(label.type == RunwayTextLabel.TYPE_DIMENSIONS ? thinStrokeWidth : thickStrokeWidth); // type 1 = runway labels
                        drawRotatedText(label.text, rectOrigin, elevationAngle, canvas);
                        
                        // Fill is drawn second, over the outline, so the outline shows only as a
                        // border around each glyph.
                        paint.setColor(textFillColor);
                        paint.setStyle(Paint.Style.FILL);
                        drawRotatedText(label.text, rectOrigin, elevationAngle, canvas);
                    }
                    
                    if (l instanceof RunwayApproachLabel) {
                        RunwayApproachLabel label = (RunwayApproachLabel)l;

                        // A count of zero means no approach was found for that end. The rectangle
                        // still enlarged the bounds, but nothing is drawn.
                        if (label.lineCount > 0) {
                            origin.set(label.rect.left, label.rect.top);
                            
                            float[] p = new float[] { origin.x, origin.y };
                            
                            transform.mapPoints(p);
                            
                            origin.set(p[0], p[1]);
                            
                            // Rectangle width and height converted to pixels: width sets the
                            // chevron span, height the stacked extent.
                            final Size size = new Size(label.rect.width() * scale, label.rect.height() * scale);
                            final float elevationAngle = -label.lineAngle;
                            // Chevron stroke is one seventh of the marker width, at least 3 px; it
                            // is passed as markerWidth and only changes the height of the
                            // runway-colored strip.
                            final float strokeWidth = Math.max(size.width / 7.0f, minStrokeWidth + 0.5f);
                            // Same width as the runway stroke, so the strip drawn over the
                            // chevrons matches the runway itself.
                            final float approachWidth = Math.max(label.runway.width * widthScale * scale * latitudeStretch, minStrokeWidth);
                            
                            paint.setColor(approachColor);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setStrokeWidth(approachWidth);
                            
                            drawApproachMarkers(label.runway, origin, size, elevationAngle, label.lineCount, strokeWidth, approachWidth, canvas);
                        }
                    }
                }
                // END - Overlay other (text) labels
            } else { // handles no-data cases
                final int w = viewWidth;
                final int h = viewHeight;

                // Ensures clear background
                canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);

                // Draws white background
                paint.setColor(whiteColor);
                canvas.drawRect(0, 0, w, h, paint);

                // Views wider than 320 px get the longer message. A non-empty runway list here
                // means every runway lacked coordinates.
                final boolean breakoutNoDataMessage = viewWidth > 320;
                paint.setColor(emptyTextColor);
                final String message;
                if (breakoutNoDataMessage) {
                    if (runways.size() > 0) {
                        message = "No Runway Threshold Coordinates Available";
                    } else {
                        message = "No Runway Data Available";
                    }
                } else {
                    message = "No Data";
                }

                // Fake bold is never turned off, so later text drawn with this paint, including
                // labels in later frames, is also bold.
                paint.setFakeBoldText(true);

                float fontSize = 50.0f;
                Rect boundingRect = new Rect(0, 0, w, h);

                // Starts at 50 and shrinks the font 3 units at a time until the text fits inside
                // the padding, or down to 2 where the view is too narrow for any text. The first
                // pass always runs, because the starting rect is the full view width.
                while (boundingRect.width() > (w - (padding * 2)) && fontSize > 3.0f) {
                    fontSize -= 3.0f;
                    paint.setTextSize(fontSize);
                    paint.getTextBounds(message, 0, message.length(), boundingRect);
                }

                // Horizontally centered. The baseline drops a third of the text height below the
                // middle, which places the glyphs about centered vertically.
                canvas.drawText(message,
                        (w / 2.0f) - (boundingRect.width() / 2),
                        (h / 2.0f) + (boundingRect.height() / 3.0f),
                        paint);
            }

            if (showVariation) {
                // Setup the magnetic variation compass params
                variationOrigin.set(variationMargin, viewHeight - variationMargin);

                // For a 600 px tall view, the box is 25 by 100 px.
                variationSize.setSize(viewHeight / 24, viewHeight / 6);

                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(1.5f);
                paint.setColor(variationArrowColor);

                // Negative variation is treated as west in drawVariationCompass.
                drawVariationCompass(airport.variation, variationOrigin, variationSize, canvas);
            }
        }
    }

    /**
     * Draws a north line from origin up size.height with a filled arrowhead. When variation is
     * nonzero, it adds a line tilted toward the top corner of the box (left for west, right for
     * east), a one-sided arrowhead and the formatted variation text along that line. Only the sign
     * of the variation affects the drawing; the tilt is fixed by the box shape.
     */
    private void drawVariationCompass(int variationDegrees, PointF origin, Size size, Canvas canvas) {
        // Restores the canvas state, but not the paint, which is left in FILL style with the
        // compass text size.
        canvas.save();

        // For a 100 px high box, the arrowhead is 10 px wide and about 14.3 px tall.
        final float triangleWidth = size.height / 20.0f;
        final float triangleHeight = size.height / 7.0f;

        float angleBisectorLength = size.height;
        
        if (variationDegrees != 0) {
            // shorten the line (10%) so that we don't impale the triangle
            angleBisectorLength *= 0.9;
        }

        boolean westVariation = variationDegrees < 0;

        // determine our endpoints
        final float baseline = westVariation ? size.width : 0;
        // For west variation the base moves to the right edge, so the tilted line leans left while
        // staying inside the box.
        final PointF start = new PointF(origin.x + baseline, origin.y);
        final PointF vertex = new PointF(start.x, start.y - size.height);
        final PointF end = (variationDegrees != 0) ? new PointF(origin.x + (westVariation ? 0 : size.width), vertex.y) : vertex;

        // determine elevation angle
        float theta = (float) Math.atan2(end.y - start.y, end.x - start.x);
        float cosTheta = (float) Math.cos(theta);
        float sinTheta = (float) Math.sin(theta);

        // move the end vertex to lengthen the angle
        end.set(start.x + angleBisectorLength * cosTheta, start.y + angleBisectorLength * sinTheta);

        // The north line stops at the base of the arrowhead so it does not show through the
        // triangle.
        canvas.drawLine(start.x, start.y, vertex.x, vertex.y + triangleHeight, paint);

        Path p = new Path();
        
        p.moveTo(vertex.x, vertex.y);
        p.lineTo(vertex.x + triangleWidth, vertex.y + triangleHeight);
        p.lineTo(vertex.x - triangleWidth, vertex.y + triangleHeight);
        p.close();
        
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(p, paint);
        p.reset();
        
        if (variationDegrees != 0) {
            // draw the angle bisector
            canvas.drawLine(start.x, start.y, end.x - triangleHeight * cosTheta, end.y - triangleHeight * sinTheta, paint);
            
            // create the translation necesssary for the orthogonal triangle
            canvas.save();
            // Rotating by theta + 90° about end turns local downward into the direction back
            // toward start, so the triangle's tip sits at end and its base meets the line.
            canvas.translate(end.x, end.y);
            canvas.rotate((theta + (float) Math.PI / 2.0f) * (180.0f / (float) Math.PI));
            canvas.translate(-end.x, -end.y);
            
            p = new Path();
            p.moveTo(end.x, end.y);
            // Only one side of the line is filled, giving a half arrowhead whose side depends on
            // the variation sign.
            p.lineTo(end.x + (westVariation ? -triangleWidth : triangleWidth), end.y + triangleHeight);
            p.lineTo(end.x, end.y + triangleHeight);
            p.close();
            canvas.drawPath(p, paint);
            
            canvas.restore();
        }
        
        // Draw the variation text
        float fontSize = size.height / 8.0f;
        String variationString = AirportUtilities.variationStringForDegrees(variationDegrees);
        Rect boundingRect = new Rect();

        paint.setTextSize(fontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(variationString, 0, variationString.length(), boundingRect);

        // Determine our position along the angle bisector line
        float normalizedDistance = (angleBisectorLength - triangleHeight) / 2.0f;
        // East text starts half its width before the midpoint. West text is rotated a half turn
        // and runs backward from its origin, so its start moves half a width the other way,
        // keeping it centered and upright.
        float rejection = -boundingRect.width() / (westVariation ? -2.0f : 2.0f);
        rejection += normalizedDistance; // rejection serves to pull/push the text along the angle bisector line

        drawRotatedText(variationString,
                new PointF(
                        start.x + rejection * cosTheta + (westVariation ? -15.0f : 15.0f),
                        start.y + rejection * sinTheta),
                theta + (westVariation ? (float) Math.PI : 0),
                canvas);
        
        canvas.restore();
    }

    /**
     * For a rotation point, draws the specified string at a user-specified rotation angle on the provided Canvas.
     * The drawing occurs with brush's current stroke and text size values.
     *
     * @param text The string to draw.
     * @param origin The coordinates of the call to DrawText (i.e., lower left).
     * @param elevationAngle The rotation angle to use, in radians.
     * @param canvas The canvas to draw on.
     */
    private void drawRotatedText(String text, PointF origin, float elevationAngle, Canvas canvas)
    {
        // With no text or origin nothing is drawn and the canvas is left untouched.
        if (text == null || origin == null) { return; }
        
        canvas.save();
        
        // Rotating about origin keeps the start of the baseline fixed while the text turns.
        canvas.translate(origin.x, origin.y);
        canvas.rotate((elevationAngle) * (180.0f / (float) Math.PI));
        canvas.translate(-origin.x, -origin.y);
        canvas.drawText(text, 0, text.length(), origin.x, origin.y, paint);
        
        canvas.restore();
    }

    /**
     * Generates a label for a given runway, including text (runway dimensions) and a rectangle denoting its bounds.
     * @param runway The runway
     * @param startPoint origin of runway (left point)
     * @param endPoint destination of runway (right point)
     * @param size Size of desired label. The size of the label is derived from these values.
     */
    private RunwayTextLabel createRunwayLabel(Runway runway, PointF startPoint, PointF endPoint, Size size) {
        // Compute runway midpoint
        final float x = (startPoint.x + endPoint.x) / 2.0f;
        final float y = (startPoint.y + endPoint.y) / 2.0f;

        final PointF runwayCenter = new PointF(x, y);

        // Compute elevation angle (in radians) of the runway
        float elevationAngle = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);

        // Folds the text angle into [-90°, 90°] so the text never reads upside down; for example,
        // 150° becomes -30°. The cos and sin below still use the unfolded direction.
        double dtheta = elevationAngle;
        if (dtheta < -Math.PI / 2.0f) {
            elevationAngle = (float) (Math.PI + dtheta);
        } else if (dtheta > Math.PI / 2.0f) {
            elevationAngle = (float) (dtheta - Math.PI);
        }

        final float cosTheta = (float) Math.cos(dtheta);
        final float sinTheta = (float) Math.sin(dtheta);
        
        // Compute runway length
        final float dx = endPoint.x - startPoint.x;
        final float dy = endPoint.y - startPoint.y;
        final float runwayLength = (float) Math.sqrt(dx * dx + dy * dy);

        // The runway width in path units: length in path units divided by the runway length field,
        // times the width field.
        float strokeWidth = runwayLength / (float) runway.lenght * (float) runway.width;

        // The larger of 4% of the runway length and the target height / 26, so short runways still
        // get readable text.
        final float fontSize = (float) Math.max(runwayLength * 0.04, size.height / textScaleSmall);
        // Padding spaces widen the measured box, leaving space around the text.
        final String runwayName = String.format(" %s ", AirportUtilities.runwayDimensionStringForLengthInFeet(getContext(), runway.lenght, runway.width));
        
        final Size dimensions = measureText(runwayName, fontSize);
        // Moving the origin back by half the text width centers the text on the runway midpoint.
        // For reversed directions the sign flips because the text runs along the folded angle,
        // opposite to the runway direction.
        float runwayNameDistance = dimensions.width / 2; // default
        // Shift the label along the axis towards the bottom of the runway
        if (dtheta < -Math.PI / 2.0f || dtheta > Math.PI / 2.0f) {
            runwayNameDistance *= -1;
        }

        final float runwayNameDeltaX = -runwayNameDistance * cosTheta;
        final float runwayNameDeltaY = -runwayNameDistance * sinTheta;
        
        final PointF runwayNameOrigin = new PointF(runwayCenter.x + runwayNameDeltaX, runwayCenter.y + runwayNameDeltaY);
        
        final float runwayBarDistance = dimensions.height + strokeWidth / 2.0f;
        final float runwayIdentifierDistance = -(strokeWidth / 2.0f);
        
        float x1 = runwayNameOrigin.x;
        float y1 = runwayNameOrigin.y;
        PointF runwayLineOriginRect = new PointF(x1, y1);
        PointF runwayIdRectOrigin = new PointF(x1, y1);
        
        float runwayBarDeltaX = runwayBarDistance;
        float runwayBarDeltaY = runwayBarDistance;
        float runwayIdentifierDeltaX = runwayIdentifierDistance;
        float runwayIdentifierDeltaY = runwayIdentifierDistance;
        
        if (dtheta < -Math.PI / 2.0f || dtheta > Math.PI / 2.0f) {
            runwayBarDeltaX *= -1;
            runwayBarDeltaY *= -1;
            runwayIdentifierDeltaX *= -1;
            runwayIdentifierDeltaY *= -1;
        }
        
        // dtheta - 90° points perpendicular to the runway, so the offsets below move the origin
        // sideways off the runway by half its width.
        double offset = dtheta - Math.PI / 2.0f;
        runwayLineOriginRect.set(
                x1 + runwayBarDeltaX * (float) Math.cos(offset),
                y1 + runwayBarDeltaX * (float) Math.sin(offset));
        runwayIdRectOrigin.set(
                x1 + runwayIdentifierDeltaX * (float) Math.cos(offset), 
                y1 + runwayIdentifierDeltaY * (float) Math.sin(offset));
        
        RunwayTextLabel rectLabel = new RunwayTextLabel();
        rectLabel.type = RunwayTextLabel.TYPE_DIMENSIONS;
        rectLabel.text = runwayName;
        rectLabel.fontSize = fontSize;
        rectLabel.lineAngle = elevationAngle;
        
        rectLabel.rect = new RectF(
                runwayLineOriginRect.x, runwayLineOriginRect.y, 
                runwayLineOriginRect.x + dimensions.width, runwayLineOriginRect.y + dimensions.height);
        
        // Place the label box beside the runway, depending on the label angle
        float hh = dimensions.height / 2.0f;
        PointF identRect = new PointF(runwayIdRectOrigin.x, runwayIdRectOrigin.y);

        // Bands by angle in radians, with the degrees noted on each branch. Exactly 30° or 50°
        // matches neither of the first two tests and takes the 50 to 90 branch; exactly 0 takes
        // the 0 to -30 branch.
        if (elevationAngle < 0.523598776 && elevationAngle > 0.0f) { // 0 to 30 deg
            identRect.set(runwayIdRectOrigin.x, runwayIdRectOrigin.y + hh);
        } else if (elevationAngle > 0.523598776 && elevationAngle < 0.872664626) { // 30 to 50 deg
            identRect.set(runwayIdRectOrigin.x + hh, runwayIdRectOrigin.y + hh);
        } else if (elevationAngle > 0.0) { // 50 to 90 deg
            identRect.set(runwayIdRectOrigin.x - hh, runwayIdRectOrigin.y);
        } else if (elevationAngle > -0.523598776) { // 0 to -30 deg
            identRect.set(runwayIdRectOrigin.x, runwayIdRectOrigin.y + hh);
        } else if (elevationAngle > -0.872664626) { // -30 to -50 deg
            identRect.set(runwayIdRectOrigin.x + hh, runwayIdRectOrigin.y + hh);
        } else { // -90 to -50 deg
            identRect.set(runwayIdRectOrigin.x + hh, runwayIdRectOrigin.y);
        }
        
        // This final rectangle is the one added to the bounds, and its top-left corner is where
        // the text is drawn.
        rectLabel.rect = new RectF(identRect.x, identRect.y, identRect.x + dimensions.width, identRect.y + dimensions.height);
        
        return rectLabel;
    }

    /**
     * In a canvas rotated by elevationAngle about origin, draws lineCount inverted-V chevrons
     * stacked upward from origin, each size.width / 2 high. A runway-colored strip is then drawn
     * down their middle. For a 30 px wide marker with 2 lines, the peaks sit 15 and 30 px above
     * origin.
     */
    private void drawApproachMarkers(Runway runway, PointF origin, Size size, float elevationAngle, int lineCount, float markerWidth, float approachWidth, Canvas canvas) {
        canvas.save();

        canvas.translate(origin.x, origin.y);
        canvas.rotate(elevationAngle * (180.0f / (float) Math.PI));
        canvas.translate(-origin.x, -origin.y);

        final float centerLine = size.width / 2.0f;
        final float approachCenterLine = approachWidth / 2.0f;
        
        RectF shadow = new RectF(origin.x, origin.y - size.height, origin.x + size.width, origin.y - size.height + size.height);
        shadow.inset(-markerWidth * 2, -markerWidth * 2);
        
        // Centered on the marker, approachWidth wide and size.height + markerWidth tall, ending at
        // origin. It is drawn after the chevrons so it covers their centers.
        RectF markerStrip = new RectF(
                origin.x + centerLine - approachCenterLine, 
                origin.y - (size.height + markerWidth),
                origin.x + centerLine - approachCenterLine + approachWidth,
                origin.y - (size.height + markerWidth) + (size.height + markerWidth));

        paint.setColor(approachColor);
        
        for (int i = 0; i < lineCount; i++) {
            float combinedHeight = centerLine * i;
            canvas.drawLine(origin.x, origin.y - combinedHeight, origin.x + centerLine, origin.y - combinedHeight - centerLine, paint);
            canvas.drawLine(origin.x + centerLine, origin.y - combinedHeight - centerLine, origin.x + (2 * centerLine), origin.y - combinedHeight, paint);
        }

        // The strip uses the runway's own surface color, so the runway appears to continue through
        // the chevrons.
        paint.setColor(getResources().getColor(runway.getRunwayColorForSurfaceType()));
        canvas.drawRect(markerStrip, paint);

        paint.setColor(textFillColor);
        // Leaves the paint on the text fill color for whatever draws next.
        canvas.restore();
    }

    /**
     * Creates the label bounds for the runway identifiers (e.g., "09R", "27L").
     *
     * @param runway The runway,
     * @param startPoint origin of runway...the left-hand point
     * @param endPoint destination of runway...the right-hand point
     * @param size The size of the drawing area to put the markers
     */
    private RunwayTextLabel[] createIdentifierLabels(Runway runway, PointF startPoint, PointF endPoint, Size size) {
        // Direction from the first identifier's end to the second's.
        float angle = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        float dtheta = angle;
        
        // Folds the text angle by quarter turns into [-45°, 45°]. dtheta == angle only when the
        // runway is within 45° of horizontal. An 80° runway gets -10°, so its identifiers read
        // nearly level.
        while (dtheta < -Math.PI / 4.0f) {
            dtheta = (float) (Math.PI / 2.0f + dtheta);
        }
        while (dtheta > Math.PI / 4.0f) {
            dtheta = (float) (dtheta - Math.PI / 2.0f);
        }
        
        // Also get some trig preliminaries for elevation projection
        float cosTheta = (float) Math.cos(angle);
        float sinTheta = (float) Math.sin(angle);
        
        final float dx = endPoint.x - startPoint.x;
        final float dy = endPoint.y - startPoint.y;
        // The larger of 7.8% of the runway length and target height / 27, in path units.
        final float fontSize = (float) Math.max(Math.sqrt(dx * dx + dy * dy) * 0.078, size.height / textScaleLarge);

        // Shift labels by a small distance from base
        final float labelMargin = fontSize / 3.0f;
        final String startLabel = runway.identifier1;
        final String endLabel = runway.identifier2;
        
        final Size startLabelMetrics = measureText(startLabel, fontSize);
        final Size endLabelMetrics = measureText(endLabel, fontSize);
        // Extent across the runway: text height when the text runs along the runway, width when it
        // has been turned a quarter.
        float l1 = (dtheta == angle) ? startLabelMetrics.height : startLabelMetrics.width;
        float l2 = (dtheta == angle) ? endLabelMetrics.height : endLabelMetrics.width;
        
        float normalizedDistanceToStart = l1 / 2.0f;
        float normalizedDistanceToEnd = l2 / 2.0f;

        // Turned labels on upward runways move to the opposite side of the runway.
        if (dtheta != angle) {
            normalizedDistanceToStart *= (angle > 0.0) ? -1.0 : 1.0;
            normalizedDistanceToEnd *= (angle > 0.0) ? -1.0 : 1.0;
        }
        
        // Create rectangles from labels
        final PointF startLabelPoint = new PointF(
                (float) (startPoint.x + normalizedDistanceToStart * Math.cos(angle - Math.PI / 2.0f)),
                (float) (startPoint.y + normalizedDistanceToStart * Math.sin(angle - Math.PI / 2.0f)));
        final PointF endLabelPoint = new PointF(
                (float) (endPoint.x + normalizedDistanceToEnd * Math.cos(angle - Math.PI / 2.0f)),
                (float) (endPoint.y + normalizedDistanceToEnd * Math.sin(angle - Math.PI / 2.0f)));

        float startLabelRejectionH;
        float startLabelRejectionV;
        float endLabelRejectionH;
        float endLabelRejectionV;

        // Rotated labels on downward runways push the end label away, otherwise the start label is pushed away
        if (dtheta != angle && !(angle > 0.0)) {
            l2 = (dtheta == angle) ? endLabelMetrics.width : endLabelMetrics.height;
            startLabelRejectionH = -labelMargin * cosTheta;
            startLabelRejectionV = -labelMargin * sinTheta;
            endLabelRejectionH = (l2 + labelMargin) * cosTheta;
            endLabelRejectionV = (l2 + labelMargin) * sinTheta;
        } else {
            l1 = (dtheta == angle) ? startLabelMetrics.width : startLabelMetrics.height;
            startLabelRejectionH = -(l1 + labelMargin) * cosTheta;
            startLabelRejectionV = -(l1 + labelMargin) * sinTheta;
            endLabelRejectionH = labelMargin * cosTheta;
            endLabelRejectionV = labelMargin * sinTheta;
        }

        startLabelPoint.set(startLabelPoint.x + startLabelRejectionH, startLabelPoint.y + startLabelRejectionV);
        endLabelPoint.set(endLabelPoint.x + endLabelRejectionH, endLabelPoint.y + endLabelRejectionV);

        // Empty out the rects, but preserve the font size to use in conjunction with updated view scaling
        final RunwayTextLabel startLabelRect = new RunwayTextLabel();
        final RunwayTextLabel endLabelRect = new RunwayTextLabel();
        
        startLabelRect.text = startLabel;
        startLabelRect.fontSize = fontSize;
        startLabelRect.rect = new RectF(
                startLabelPoint.x, 
                startLabelPoint.y, 
                startLabelPoint.x + startLabelMetrics.width, 
                startLabelPoint.y + startLabelMetrics.height);
        // Both identifiers use the folded angle, so they are drawn level-ish even on steep
        // runways.
        startLabelRect.lineAngle = dtheta;
        
        endLabelRect.text = endLabel;
        endLabelRect.fontSize = fontSize;
        endLabelRect.rect = new RectF(
                endLabelPoint.x, 
                endLabelPoint.y, 
                endLabelPoint.x + endLabelMetrics.width, 
                endLabelPoint.y + endLabelMetrics.height);
        endLabelRect.lineAngle = dtheta;
        
        return new RunwayTextLabel[] { startLabelRect, endLabelRect };
    }

    /**
     * Finds the largest allocation of the same aspect ratio as containerSize that can be fit in space
     * @param space The objectRect to fit into
     * @param containerSize The ratio to fit
     * @return Largest containerSize-aspect fit into objectRect
     */
    private Size fitSize(RectF space, Size containerSize) {
        final Size currentSize = new Size();
        float ratio = containerSize.width / containerSize.height;
        float xRatio = containerSize.width / space.width();
        float yRatio = containerSize.height / space.height();
        
        // Only the height of the result is used by callers. Example: view 400 × 200 (ratio 2).
        // Bounds 0.04 × 0.01 give xRatio 10000 < yRatio 20000, so the height is 0.04 / 2 = 0.02.
        // Bounds 0.01 × 0.02 give yRatio 10000 < xRatio 40000, so the height is 0.02.
        if (yRatio < xRatio) {
            currentSize.setSize(space.height() / ratio, space.height());
        } else {
            currentSize.setSize(space.width(), space.width() / ratio);
        }
        
        return currentSize;
    }

    /**
     * Builds the path-to-pixel matrix into transform, which the caller must reset first, and
     * returns the uniform scale. Example: a 400 × 300 view with padding 40 and bounds 0.02 × 0.01
     * gives xRatio 16000 and yRatio 22000, so scale is 16000.
     */
    private float fitTransform(RectF pathFrame, RectF viewFrame) {
        float xRatio = (viewFrame.width() - padding * 2) / pathFrame.width();
        float yRatio = (viewFrame.height() - padding * 2) / pathFrame.height();

        float scale = Math.min(xRatio, yRatio);

        // Center content where the frame is not filled
        // Represents offsetX, offsetY with compensation
        translateX = (yRatio < xRatio) ? (viewFrame.width()  / (2 * scale) - (pathFrame.width()  / 2)) : padding / scale;
        translateY = (xRatio < yRatio) ? (viewFrame.height() / (2 * scale) - (pathFrame.height() / 2)) : padding / scale;

        // The transformation is built in stages:
        // First shift of height to 0 level (based on frame, not path)
        // Second reflect by -1
        // Third scale by factors
        transform.preTranslate(0, viewFrame.height());
        transform.preScale(1, -1);
        transform.preScale(scale, scale);
        transform.preTranslate(-pathFrame.left + translateX, -pathFrame.top + translateY);

        return scale;
    }

    private int countApproachType(Runway runway, boolean begin) {
        if (begin ? runway.hasApproachOfType1(Runway.RunwayApproachTypeILSCatI) : runway.hasApproachOfType2(Runway.RunwayApproachTypeILSCatI)) {
            return 1;
        }
        
        if (begin ? runway.hasApproachOfType1(Runway.RunwayApproachTypeILSCatII) : runway.hasApproachOfType2(Runway.RunwayApproachTypeILSCatII)) {
            return 2;
        }
        
        if (begin ? runway.hasApproachOfType1(-2147483648L) : runway.hasApproachOfType2(-2147483648L)) {
            return 3;
        }
        
        return 0;
    }

    private RunwayApproachLabel[] createApproachLabels(Runway runway, PointF startPoint, PointF endPoint, Canvas canvas, Size targetViewSize) {
        final float angle = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        final float cosTheta = (float) Math.cos(angle);
        final float sinTheta = (float) Math.cos(angle);

        final float dx = endPoint.x - startPoint.x;
        final float dy = endPoint.y - startPoint.y;

        final float runwayLength = (float) Math.sqrt(dx * dx + dy * dy);
        // A marker is the larger of 7% of the runway length and the target height / 25. For a 0.01
        // long runway with a 0.02 target, that is max(0.0007, 0.0008) = 0.0008.
        final float lengthFactor = 0.07f;
        final float baseWidth = targetViewSize.height / 25.0f;
        
        final int startApproachCount = countApproachType(runway, true);
        final int endApproachCount = countApproachType(runway, false);

        float startLineHeight = 0;
        float startLineWidth = 0;
        if (startApproachCount > 0) {
            startLineHeight = Math.max(runwayLength * lengthFactor, baseWidth);
            // Each chevron adds half the marker height to the stacked extent, matching the spacing
            // drawApproachMarkers uses; two chevrons give 0.0008 from the example.
            startLineWidth = (startApproachCount * startLineHeight) / 2.0f;
        } else {
            // With no approach, a tiny square the size of the runway width still marks the end for
            // the bounds; lineCount 0 keeps it from being drawn.
            startLineHeight = runway.width * widthScale;
            startLineWidth = startLineHeight;
        }

        // Create rectangles from labels
        final float srl = startLineHeight / 2.0f;

        // Offset from the threshold by half the marker height perpendicular to the runway. The end
        // marker is offset to the other side, matching its half-turn-different rotation.
        final PointF startLabelPoint = new PointF(
                startPoint.x - (float) Math.cos(angle - Math.PI / 2.0) * srl,
                startPoint.y - srl * (float) Math.sin(angle - Math.PI / 2.0));

        final RunwayApproachLabel startRunwayLabel = new RunwayApproachLabel();

        startRunwayLabel.rect = new RectF(
                startLabelPoint.x,
                startLabelPoint.y,
                startLabelPoint.x + startLineHeight,
                startLabelPoint.y + startLineWidth);
        // The two ends are rotated a half turn apart, each turned a quarter from the runway
        // direction.
        startRunwayLabel.lineAngle = angle - (float) Math.PI / 2;
        startRunwayLabel.runway = runway;
        startRunwayLabel.lineCount = startApproachCount;

        // Approach marker bounds for the end point
        float endLineHeight = 0;
        float endLineWidth = 0;

        if (endApproachCount > 0) {
            endLineHeight = Math.max(runwayLength * lengthFactor, baseWidth);
            endLineWidth = (endApproachCount * endLineHeight) / 2.0f;
        } else {
            endLineHeight = runway.width * widthScale;
            endLineWidth = endLineHeight;
        }

        // Create rectangles from labels
        final float erl = endLineHeight / 2.0f;

        final PointF endLabelPoint = new PointF(
                endPoint.x + (float) Math.cos(angle - Math.PI / 2.0) * erl,
                endPoint.y + erl * (float) Math.sin(angle - Math.PI / 2.0));

        final RunwayApproachLabel endRunwayLabel = new RunwayApproachLabel();
        endRunwayLabel.runway = runway;
        endRunwayLabel.rect = new RectF(
                endLabelPoint.x,
                endLabelPoint.y,
                endLabelPoint.x + endLineHeight,
                endLabelPoint.y + endLineWidth);
        endRunwayLabel.lineAngle = angle + (float) Math.PI / 2;
        endRunwayLabel.lineCount = endApproachCount;

        return new RunwayApproachLabel[] { startRunwayLabel, endRunwayLabel };
    }

    /**
     * Text is measured at size 100 and scaled linearly, since getTextBounds returns whole pixels
     * and a large size keeps the rounding small. Text 200 px wide at 100 measures 40 at size 20.
     */
    private Size measureText(String s, float fontSize) {
        final float testFontSize = 100.0f;
        final float scaleFactor = testFontSize / fontSize;
        final Rect boundingRect = new Rect();

        if (measurePaint != null) {
            measurePaint.setTextSize(testFontSize);

            // A null string is measured as a fixed nonempty string, so its label box still has a
            // size.
            final String t = (s == null) ? "Use this text" : s;
            measurePaint.getTextBounds(t, 0, t.length(), boundingRect);
        }

        return new Size(boundingRect.width() / scaleFactor, boundingRect.height() / scaleFactor);
    }
}
