package com.im.ijc.jrprinting.renderer;

import com.im.df.api.chem.Structure;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReportsContext;

/**
 * The IJC Renderer for rendering a mol file
 */
public class MolRenderer extends AbstractRenderer
{
  private static final long serialVersionUID = -3374029112543544287L;
  private final String moldata;
  private final Object renderer;

  /**
   * Creates the new object
   * 
   * @param renderer The molecule widget
   * @param structure The structure to render
   * @param width The width of the rendered area
   * @param height The height of the rendered area
   */
  public MolRenderer(Object renderer, Structure<?> structure, int width, int height)
  {
    // The structure must be non-null. Its encoded mol string is taken once here, so later changes
    // to the structure are not rendered.
    this(renderer, structure.getEncodedMol(), width, height);
  }

  /**
   * Creates the new object
   * 
   * @param renderer The molecule widget
   * @param moldata The moldata as a String
   * @param width The width of the rendered area
   * @param height The height of the rendered area
   */
  public MolRenderer(Object renderer, String moldata, int width, int height)
  {
    super();
    this.moldata = moldata;
    this.renderer = renderer;
    // The size is fixed at construction and does not follow the rectangle later passed to render.
    setDimension(width, height);
  }

  /**
   * Renders the mol file (calls the rendering method of the molecule widget)
   * 
   * @param jrContext The JasperReportsContext
   * @param g2d The 2D Graphics context
   * @param rect2d The rectangle
   */
  @Override
  public void render(JasperReportsContext jrContext, Graphics2D g2d, Rectangle2D rect2d) throws JRException
  {
    // The constructor accepts any Object, so a widget that is not an IJCWidgetPrintRenderer fails
    // here with ClassCastException, at render time rather than at construction.
    IJCWidgetPrintRenderer print = (IJCWidgetPrintRenderer)renderer;
    print.render(g2d, rect2d, moldata);
  }
}
