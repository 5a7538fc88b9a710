package com.im.ijc.jrprinting.renderer;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.renderers.AbstractRenderToImageDataRenderer;

/**
 * Abstract base class for renderers that render values itself, the derived 
 * classes are called within JasperReports when rendering the report.
 */
public abstract class AbstractRenderer extends AbstractRenderToImageDataRenderer
{
  private Dimension2D dimension;
  
  protected final void setDimension(int width, int height)
  {
    // Stored as whole pixels.
    dimension = new Dimension(width, height);
  }
  
  @Override
  public Dimension2D getDimension(JasperReportsContext jrContext) throws JRException
  {
    return dimension;
  }
}
