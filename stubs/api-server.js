// Stand-in for the app's server (not part of this checkout): POST <api_url>/api.php with the form
// field "data" = Base64 of the call's JSON, dispatched on its method_name. It answers from a data
// file (stubs/api-data.json by default) and counts channel views in memory.
// Usage: node stubs/api-server.js [port] [data-file]   (127.0.0.1 only; port 8080 by default, 0 for any)
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 8080);
const data = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'api-data.json'), 'utf8'));
// The key and IV that MyClass holds: get_app answers AES/CBC/PKCS5Padding ciphertext in Base64.
const KEY = Buffer.from('Xq7pL2mN9vR4tY6w');
const IV = Buffer.from('Hd3Jk8Fs1Zc5Vb0n');
const views = {};

function encrypt(text) {
  const cipher = crypto.createCipheriv('aes-128-cbc', KEY, IV);
  return Buffer.concat([cipher.update(text, 'utf8'), cipher.final()]).toString('base64');
}

const methods = {
  get_app: () => encrypt(JSON.stringify([data.settings])),
  get_category: () => data.categories,
  get_channels: (call) => data.channels[call.category_id] || [],
  get_channel_options: (call) => data.options[call.channel_id] || [],
  views_channel: (call) => {
    views[call.channel_id] = (views[call.channel_id] || 0) + 1;
    console.log(`views ${call.channel_id} ${views[call.channel_id]}`);
    return { views: views[call.channel_id] };
  },
};

function answer(res, status, body) {
  res.writeHead(status, { 'Content-Type': typeof body === 'string' ? 'text/plain' : 'application/json' });
  res.end(typeof body === 'string' ? body : JSON.stringify(body));
}

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    let call;
    try {
      call = JSON.parse(Buffer.from(new URLSearchParams(body).get('data') || '', 'base64').toString('utf8'));
    } catch (e) {
      console.log(`${req.method} ${req.url} 400 bad data`);
      return answer(res, 400, { error: 'bad data' });
    }
    const method = methods[call.method_name];
    let status = 200;
    if (!method) {
      status = 404;
    } else if (call.method_name !== 'get_app'
        && (req.headers.token || '').trim() !== Buffer.from(data.settings.code_activate).toString('base64')) {
      status = 401;
    }
    console.log(`${call.method_name} ${status}`);
    answer(res, status, status === 200 ? method(call) : { error: status === 401 ? 'invalid token' : 'unknown method' });
  });
});

server.listen(port, '127.0.0.1', () => {
  console.log(`listening on http://127.0.0.1:${server.address().port}`);
});
