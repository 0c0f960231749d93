package com.tallevel.sociales.objects;

/**
 * A startup message from the "version" configs: the text, the app version it targets, its alert
 * type, the store url and the days it applies.
 */
public class MensajeInicio {

	private String mensaje;
	/**
	 * version and dias are kept as text as read from the configs; nothing here parses or compares
	 * them.
	 */
	private String version;
	private String tipo;
	private String url;
	private String dias;

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDias(String dias) {
		this.dias = dias;
	}
}
