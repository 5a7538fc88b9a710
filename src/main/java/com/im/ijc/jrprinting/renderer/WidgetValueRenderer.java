package com.im.ijc.jrprinting.renderer;

import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReportsContext;

/**
 * The renderer that is used when rendering values in WYSIWYG-Mode.
 */
public class WidgetValueRenderer extends AbstractRenderer
{
  private static final long serialVersionUID = 356502289625465732L;

  private final IJCWidgetPrintRenderer renderer;
  private final Object value;

  /**
   * Creates the new object
   * 
   * @param renderer The renderer of the widget
   * @param value The value (e.g. of the datagrid) that should be rendered. 
   */
  public WidgetValueRenderer(IJCWidgetPrintRenderer renderer, Object value)
  {
    // No dimension is set here.
    this.renderer = renderer;
    this.value = value;
  }

  /**
   * @param jrContext The JasperReportsContext
   * @param g2d The 2D Graphics context
   * @param rect2d The rectangle
   */
  @Override
  public void render(JasperReportsContext jrContext, Graphics2D g2d, Rectangle2D rect2d) throws JRException
  {
    // The dimension is set here, so it is null before the first render. The casts truncate the
    // size, e.g. 120.7 x 40.2 becomes 120 x 40.
    setDimension((int)rect2d.getWidth(), (int)rect2d.getHeight());
    renderer.render(g2d, rect2d, value);
  }
}
