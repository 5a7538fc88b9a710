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
   * @param width The width of the rendered area
   * @param height The height of the rendered area
   */
  public WidgetValueRenderer(IJCWidgetPrintRenderer renderer, Object value, int width, int height)
  {
    this.renderer = renderer;
    this.value = value;
    setDimension(width, height);
  }

  /**
   * @param jrContext The JasperReportsContext
   * @param g2d The 2D Graphics context
   * @param rect2d The rectangle
   */
  @Override
  public void render(JasperReportsContext jrContext, Graphics2D g2d, Rectangle2D rect2d) throws JRException
  {
    renderer.render(g2d, rect2d, value);
  }
}
